/*
 * Runs a two-step card payment behind an SMS code screen. It first asks the server to send a code
 * ("fund_quick_msg"), then submits the typed code with the card data ("fund_quick_pay"). Order and
 * card data arrive as intent extras. get_msg and do_pay build JSON by string concatenation,
 * encrypt it through ZGNetworkTool and pass it to do_http_request, which posts it on a worker
 * thread and routes the decoded reply to deal_msg_response or deal_pay_response. The SMS reply
 * fills signSeqNo and agreementNo, which do_pay needs and both back paths return with result code
 * 1.
 */
package com.dravivio.csequickpaysdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.csequickpaysdk.util.ZGNetworkTool;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.json.JSONObject;

public class VerificationCodePayActivity extends ZGBaseActivity {

    private Button btnPay;
    private Button btnGetCode;
    private EditText et_sms_code;

    /**
     * Order and card fields copied once from the launching intent and read again for every
     * request, so they shape both the SMS body and the pay body.
     */
    String gpayOrderNo;
    String card_no;
    String card_type;
    String cert_id;
    String user_name;
    String mobile;
    String validity;
    String cvn;
    /**
     * Starts from the intent and is overwritten on the worker thread by a successful SMS reply;
     * do_pay treats a value shorter than 6 characters as absent.
     */
    String signSeqNo;
    String agreementNo;
    String mac_id;
    /**
     * Holds the outer "msg" of the latest reply so that the dialog or toast posted to the UI
     * thread can show it after the worker thread has moved on.
     */
    String msg;
    private TimeCount time;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (signSeqNo != null && !signSeqNo.equals("")) {
            intent.putExtra("signSeqNo", signSeqNo);
        }
        if (agreementNo != null && !agreementNo.equals("")) {
            intent.putExtra("agreementNo", agreementNo);
        }
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code_pay);

        // A missing extra leaves its field null; card_type and mobile are dereferenced later, so
        // the launching screen must supply them.
        Intent intent = getIntent();
        gpayOrderNo = intent.getStringExtra("gpayOrderNo");
        card_no = intent.getStringExtra("cardNo");
        card_type = intent.getStringExtra("cardType");
        cert_id = intent.getStringExtra("certId");
        user_name = intent.getStringExtra("userName");
        mobile = intent.getStringExtra("mobile");
        validity = intent.getStringExtra("validity");
        cvn = intent.getStringExtra("cvn");
        signSeqNo = intent.getStringExtra("signSeqNo");
        agreementNo = intent.getStringExtra("agreementNo");

        // Sent later as extension1.macAddress in every pay request.
        mac_id = ZGNetworkTool.getMacid(this);
        Log.d("mac_id:",mac_id);

        // The first SMS request goes out at once. Its failures are only logged, and its reply
        // arrives later on the worker thread.
        try {
            get_msg();
        } catch (Exception  e) {
            e.printStackTrace();
        }

        /** 设置界面头标题信息 */
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("手机短信验证");
        //获取顶部返回按钮
        Button btnBack = (Button) findViewById(R.id.btn_title_back);
        //直接返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts both extras even when they are null or empty, unlike onBackPressed.
                Intent intent = new Intent();
                intent.putExtra("signSeqNo", signSeqNo);
                intent.putExtra("agreementNo", agreementNo);
                setResult(1, intent);
                finish();
            }
        });


        btnPay = (Button) findViewById(R.id.btn_confirm_pay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Disabled before sending so that a second tap cannot post a duplicate
                    // payment. do_http_request re-enables it in its finally block, and do_pay
                    // re-enables it itself when it returns early.
                    btnPay.setEnabled(false);
                    do_pay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView tv_tip_verificate = (TextView) findViewById(R.id.tv_tip_verificate);
        // Masks the middle four digits, so mobile must have at least 11 characters or substring
        // throws; 12345678901 becomes 123****8901.
        String str1 = mobile.substring(0, 3);
        String str2 = mobile.substring(7, 11);
        String phone = str1 + "****" + str2;
        tv_tip_verificate.setText("请输入手机" + phone + "收到的短信验证码");

        // 60 秒倒计时
        time = new TimeCount(60000, 1000);
        time.start();

        btnGetCode = (Button) findViewById(R.id.btn_get_code);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    get_msg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Restarts the countdown from the full 60 seconds even when get_msg threw.
                time.start();
            }
        });

        et_sms_code = (EditText) findViewById(R.id.et_sms_code);
        et_sms_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pay button is enabled only from 4 typed characters up; "123" keeps it
                // disabled and "1234" enables it.
                if (s.length() >= 4) {
                    btnPay.setEnabled(true);
                } else {
                    btnPay.setEnabled(false);
                }
            }
        });
    }


    /**
     * Returns null when the asset cannot be opened, and the caller then fails inside
     * Properties.load.
     */
    public InputStream getInputStream(String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inputStream;

    }

    /**
     * Re-reads pro.properties from assets on every call and returns null when the file cannot be
     * read. A missing key also yields null, which concatenation into the JSON turns into the text
     * null.
     */
    public String getParamFromProfile(String param) {
        Properties properties = new Properties();
        try {
            InputStream inputStream = getInputStream("pro.properties");
            properties.load(inputStream);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return properties.getProperty(param);
    }


    /**
     * method is a tag: "get_msg" or "do_pay" picks the reply handler and decides whether the pay
     * button is re-enabled. Each call starts its own thread, so the handlers run off the UI thread
     * and post all view work through runOnUiThread.
     */
    private void do_http_request (final String postUrl, final String param, final String method) {
        new Thread (new Runnable() {
            @Override
            public void run () {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(postUrl);
                    connection = (HttpURLConnection) url.openConnection ();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);

                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    // writeBytes keeps only the low eight bits of each char, so param must be
                    // ASCII for the sent bytes to match the string.
                    os.writeBytes(param);

                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so line breaks in the reply are dropped
                    // before URL decoding and JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String str = response.toString();
                    // The one-argument URLDecoder.decode uses the platform default charset.
                    str = URLDecoder.decode(str);
                    JSONObject json = new JSONObject(str);

                    Log.d("VerificationCodeYZG",json.toString());
                    if (method.equals("get_msg")) {
                        deal_msg_response(json);
                    }
                    else if (method.equals("do_pay"))
                    {
                        deal_pay_response(json);
                    }
                } catch (Exception e) {
                    // Any failure here, such as a bad URL, a timeout or an unparsable reply, ends
                    // in the same generic network-error toast. The handlers catch their own
                    // exceptions, so their failures never reach this block.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VerificationCodePayActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                finally {
                    // Runs after both success and failure, so a pay attempt always ends with the
                    // button enabled again, whatever the length of the code field.
                    if(method.equals("do_pay")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnPay.setEnabled(true);
                            }
                        });
                    }
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

        }).start();
    }

    /**
     * Builds the SMS request from three string pieces. The head carries the service name, version,
     * charset, sender id and timestamp. The body carries the order, the channel, the callback URLs
     * and customerInfo. The joined text is encrypted and posted, and any exception is rethrown to
     * the caller.
     */
    private void get_msg() throws Exception {
        try {
            String payChannelCode;
            // Card type "C" selects channel "09" and any other type selects "08"; a null card_type
            // throws NullPointerException here.
            if (card_type.equals("C")) {
                payChannelCode = "09";
            } else {
                payChannelCode = "08";
            }

            String senderId = "YOUR_SENDER_ID";
            String send_time = getSendTime();

            String getMsgData = "{\"head\":{" + "\"serviceName\":\"fund_quick_msg\""
                    + ",\"version\":\"3.0\"" + ",\"charset\":\"UTF-8\"" + ",\"senderId\":\""
                    + senderId + "\",\"sendTime\":\""+ send_time + "\"},\"body\":";

            String getMsgBody = "{\"orderNo\":\"" + escapeJson(gpayOrderNo) + "\",\"payChannelCode\":"
                    + "\"" + payChannelCode + "\",\"notifyUrl\":"
                    + "\"" + getParamFromProfile("notifyUrl") + "\",\"pageReturnUrl\":"
                    + "\"" + getParamFromProfile("pageReturnUrl") + "\",\"customerInfo\":";

            String customerInfo = "{\"cardNo\":\"" + escapeJson(card_no) + "\",\"cardType\":\"" + escapeJson(card_type)
                    + "\",\"certId\":\"" + escapeJson(cert_id) + "\",\"userName\":\"" + escapeJson(user_name)
                    + "\",\"mobile\":\"" + escapeJson(mobile) + "\",\"validity\":\"" + escapeJson(validity)
                    + "\",\"cvn\":\"" + escapeJson(cvn) + "\"}}}";

            String getMsgRealData = getMsgData + getMsgBody + customerInfo;

            // The encrypted result is the whole POST body; the plain JSON is never sent.
            String getMsgRSAData = ZGNetworkTool.encryptProcess(this, "fund_quick_msg", getMsgRealData);

            //parse param from propertity
            Properties properties = new Properties();
            InputStream inputStream = getInputStream("pro.properties");
            properties.load(inputStream);
            inputStream.close();

            String postUrl = properties.getProperty("remoteUrl");
            Log.d("PostUrl",postUrl);
            do_http_request(postUrl, getMsgRSAData, "get_msg");

        }
        catch(Exception e){
            throw e;
        }
    }

    /**
     * Local time as 14 digits, year down to second, for the head's sendTime.
     */
    private String getSendTime() {
        long time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyyMMddHHmmss");
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters and wraps the result in
     * quotes. The substring removes that outer pair so the value fits between quotes the caller
     * has already written. For a"b, quote gives "a\"b" and this returns a\"b. A null value becomes
     * the text null.
     */
    private static String escapeJson(String value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the pay request with the same channel rule as get_msg and posts it with the "do_pay"
     * tag; exceptions are rethrown to the click handler.
     */
    private void do_pay() throws Exception {
        try {
            String payChannelCode = "08";
            if (card_type.equals("C")) {
                payChannelCode = "09";
            }

            // 获取当前时间
            String send_time = getSendTime();
            String RealData;

            // Needs sign data from the intent or an SMS reply. An agreementNo of at least 6
            // characters selects the second body; otherwise a signSeqNo of at least 6 characters
            // selects the first. For example, agreementNo "12345" with signSeqNo "" stops here
            // with a prompt to get a code first.
            if (agreementNo == null || agreementNo.length() < 6) {
                if (signSeqNo == null || signSeqNo.length() < 6) {
                    Log.d("seqNo", String.valueOf(signSeqNo));
                    Log.d("agreementNo", String.valueOf(agreementNo));
                    btnPay.setEnabled(true);
                    Toast.makeText(this, "请先获取短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This body has no agreementNo. msgCode is read from the input field at send time,
                // and certType is fixed to "01".
                RealData = "{\"head\":{" + "\"serviceName\":\"fund_quick_pay\""
                        + ",\"version\":\"3.0\"" + ",\"charset\":\"UTF-8\""
                        + ",\"senderId\":\"YOUR_SENDER_ID\"" + ",\"sendTime\":"
                        + "\"" + send_time + "\"},\"body\":"
                        + "{\"msgCode\":\"" + escapeJson(et_sms_code.getText().toString()) + "\",\"extension1\":"
                        + "{\"macAddress\":" + "\"" + escapeJson(mac_id) + "\"},\"payChannelCode\":\"" + payChannelCode
                        + "\",\"orderNo\":\"" + escapeJson(gpayOrderNo) + "\",\"notifyUrl\":"
                        + "\"" + getParamFromProfile("notifyUrl") + "\",\"pageReturnUrl\":"
                        + "\"" + getParamFromProfile("pageReturnUrl") + "\",\"customerInfo\":"
                        + "{\"userName\":\"" + escapeJson(user_name) + "\",\"cardType\":\"" + escapeJson(card_type)
                        + "\",\"cardNo\":\"" + escapeJson(card_no) + "\",\"certType\":\"01\",\"certId\":"
                        + "\"" + escapeJson(cert_id) + "\",\"mobile\":\"" + escapeJson(mobile)
                        + "\",\"validity\":\"" + escapeJson(validity) + "\",\"cvn\":\"" + escapeJson(cvn)
                        + "\",\"signSeqNo\":\"" + escapeJson(signSeqNo)
                        + "\"},\"payeeInfo\":{}}}";
            } else {
                // The same body, with agreementNo added before signSeqNo.
                RealData = "{\"head\":{" + "\"serviceName\":\"fund_quick_pay\""
                        + ",\"version\":\"3.0\"" + ",\"charset\":\"UTF-8\""
                        + ",\"senderId\":\"YOUR_SENDER_ID\"" + ",\"sendTime\":"
                        + "\"" + send_time + "\"},\"body\":"
                        + "{\"msgCode\":\"" + escapeJson(et_sms_code.getText().toString()) + "\",\"extension1\":"
                        + "{\"macAddress\":" + "\"" + escapeJson(mac_id) + "\"},\"payChannelCode\":\"" + payChannelCode
                        + "\",\"orderNo\":\"" + escapeJson(gpayOrderNo) + "\",\"notifyUrl\":"
                        + "\"" + getParamFromProfile("notifyUrl") + "\",\"pageReturnUrl\":"
                        + "\"" + getParamFromProfile("pageReturnUrl") + "\",\"customerInfo\":"
                        + "{\"userName\":\"" + escapeJson(user_name) + "\",\"cardType\":\"" + escapeJson(card_type)
                        + "\",\"cardNo\":\"" + escapeJson(card_no) + "\",\"certType\":\"01\",\"certId\":"
                        + "\"" + escapeJson(cert_id) + "\",\"mobile\":\"" + escapeJson(mobile)
                        + "\",\"validity\":\"" + escapeJson(validity) + "\",\"cvn\":\"" + escapeJson(cvn)
                        + "\",\"agreementNo\":\"" + escapeJson(agreementNo)
                        + "\",\"signSeqNo\":\"" + escapeJson(signSeqNo)
                        + "\"},\"payeeInfo\":{}}}";
            }

            String RSAData = ZGNetworkTool.encryptProcess(this,"fund_quick_pay",RealData);
            //parse param from propertity
            String postUrl = getParamFromProfile("remoteUrl");
            do_http_request(postUrl, RSAData, "do_pay");
        }
        catch(Exception e){
            throw e;
        }
    }

    /**
     * Runs on the worker thread. An outer code "0000" means the reply carries an encrypted
     * "rsamsg", which is decrypted and parsed. An inner returnCode "0000" stores the sign data;
     * any other inner code shows returnDesc, and an outer failure shows msg. In both error
     * dialogs, confirming closes the screen except for code "7003", which keeps it open. Parse
     * errors such as a missing key are only logged and show nothing.
     */
    private void deal_msg_response (final JSONObject json) {
        Log.d("YZGobg",json.toString());
        try {
            String code = json.get("code").toString();
            msg = json.get("msg").toString();

            if (code.equals("0000")) {
                String rsamsg = json.get("rsamsg").toString();
                String decrypt_data = ZGNetworkTool.RSADecrypt(this, rsamsg);
                Log.d("getMsgRSA:",decrypt_data);
                JSONObject decryption = new JSONObject(decrypt_data);
                JSONObject body = decryption.getJSONObject("body");
                final String returnDesc = body.get("returnDesc").toString();
                final String returnCode = body.get("returnCode").toString();

                if (returnCode.equals("0000")) {
                    // Each key is read on its own, so a reply that lacks one still stores the
                    // other, and a missing key keeps the previous value.
                    try {
                        signSeqNo = body.getString("signSeqNo");
                        Log.d("SignSeqNo", signSeqNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        agreementNo = body.getString("agreementNo");
                        Log.d("agreementNo", agreementNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(VerificationCodePayActivity.this);
                            alertDialog.setIcon(R.drawable.error);
                            alertDialog.setTitle("温馨提示");
                            alertDialog.setMessage(returnDesc);
                            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (!returnCode.equals("7003")) {
                                        finish();
                                    }
                                }
                            });
                            alertDialog.show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(VerificationCodePayActivity.this);
                        alertDialog.setIcon(R.drawable.error);
                        alertDialog.setTitle("温馨提示");
                        alertDialog.setMessage(msg);
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                if (!code.equals("7003")) {
                                    finish();
                                }
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread. On outer code "0000" it decrypts the body and shows a success
     * dialog with the order number and both amounts, and confirming calls
     * ActivityCollector.finishAll(). Any other code shows msg in a toast, and parse errors are
     * only logged.
     */
    private void deal_pay_response (final JSONObject json) {
        Log.d("YZGobg",json.toString());
        try {
            String code = json.get("code").toString();
            msg = json.get("msg").toString();

            if (code.equals("0000")) {
                String rsamsg = json.get("rsamsg").toString();
                String decrypt_data = ZGNetworkTool.RSADecrypt(this, rsamsg);
                Log.d("VerRSA:",decrypt_data);
                JSONObject decryption = new JSONObject(decrypt_data);
                JSONObject body = decryption.getJSONObject("body");
                final String transDesc = body.get("transDesc").toString();
                final String orderNo = body.get("orderNo").toString();
                final String transAmount = body.get("transAmount").toString();
                final String payAmount = body.get("payAmount").toString();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(VerificationCodePayActivity.this);
                        alertDialog.setIcon(R.drawable.success);
                        alertDialog.setTitle(transDesc);
                        // 金额单位为分，按元显示
                        double ta_double = Double.valueOf(transAmount);
                        String ta_string = Double.toString(ta_double / 100.0);
                        double pa_double = Double.valueOf(payAmount);
                        String pa_string = Double.toString(pa_double / 100.0);
                        alertDialog.setMessage("订单号   :     " + orderNo + "\n"
                                + "订单金额 :     " + ta_string + "元" + "\n"
                                + "实付金额 :     " + pa_string + "元" + "\n");
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                ActivityCollector.finishAll();
                            }
                        });
                        alertDialog.show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // msg is wrapped in a white font tag and rendered by Html.fromHtml, so
                        // markup inside the server message is rendered too.
                        String tempStr = "<font color='#ffffff'>"+ msg + "</font>";
                        Log.d("ToastStr",tempStr);
                        Toast toast = Toast.makeText(VerificationCodePayActivity.this,
                                Html.fromHtml(tempStr, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH),2000);
                        LinearLayout toastView = (LinearLayout) toast.getView();
                        toastView.setBackgroundColor(getResources().getColor(R.color.colorLightBlue));
                        // Gravity.CENTER OR'd with itself is just CENTER; the toast sits centred
                        // and 80 pixels below the middle.
                        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 80);
                        toast.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the resend button: onTick keeps it locked and shows the seconds left, and onFinish
     * unlocks it. Each start() restarts from the full duration.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {//计时完毕时触发
            btnGetCode.setText("重新获取");
            btnGetCode.setClickable(true);
            btnGetCode.setBackgroundColor(Color.parseColor("#2196F3"));
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            btnGetCode.setBackgroundColor(Color.parseColor("#B6B6D8"));
            btnGetCode.setClickable(false);
            // Integer division floors the value, so 45500 ms left shows "(45s)".
            btnGetCode.setText("(" + millisUntilFinished / 1000 +"s)" + "重新获取");
        }
    }
}
