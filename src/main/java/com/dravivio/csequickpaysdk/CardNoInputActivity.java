/*
 * Handles the first step of adding a card. Once the typed number has at least 16 characters, a bin
 * query is built, encrypted with ZGNetworkTool and posted on a new thread to the remoteUrl from
 * the pro.properties asset. For code "0000", the reply's RSA-encrypted body gives the bank name
 * and card type, which fill card_name and card_type and enable Next. query_card_no is written on
 * the UI thread and read on the request thread; it marks the current number so that replies for an
 * older one are ignored. Next passes the order number, card number, name and type to
 * AddCreditCardActivity.
 */
package com.dravivio.csequickpaysdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class CardNoInputActivity extends ZGBaseActivity {

    TextView responseText;
    EditText et_card_no;
    private Button btn_next;
    Properties pro;
    private String card_name;
    private String gpayOrderNo;
    private String card_type;
    /**
     * Holds the number the last query was sent for, or null after the text drops below 16
     * characters. It is volatile because the request thread compares replies against it.
     */
    private volatile String query_card_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_no_input);
        Intent intent = getIntent();
        gpayOrderNo = intent.getStringExtra("gpayOrderNo");
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("添加银行卡");
        et_card_no = (EditText) findViewById(R.id.et_cardno);
        responseText = (TextView) findViewById(R.id.tip2);
        Button btn_back = (Button) findViewById(R.id.btn_title_back);
        btn_next = (Button) findViewById(R.id.btn_next1);

        btn_back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CardNoInputActivity.this.finish();
            }
        });

        // card_name and card_type come from the successful bin query of the number typed now. The
        // text watcher keeps Next disabled until such a reply arrives.
        btn_next.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(
                        CardNoInputActivity.this,
                        AddCreditCardActivity.class);
                intent.putExtra("gpayOrderNo", gpayOrderNo);
                intent.putExtra("card_no", et_card_no.getText().toString());
                intent.putExtra("card_name", card_name);
                intent.putExtra("card_type", card_type);
                startActivity(intent);
            }
        });
        et_card_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit at 16 or more characters starts a fresh query, disabling Next first so
                // it stays off until this number's reply arrives. A failure while building or
                // sending the request is printed here and leaves Next disabled.
                if(s.length()>=16){
                    try {
                        btn_next.setEnabled(false);
                        responseText.setText("");
                        fund_card_bin_query();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // Clearing the current number makes any reply still in flight fail the cardNo
                    // check in showResponse.
                    query_card_no = null;
                    btn_next.setEnabled(false);
                    responseText.setText("");
                }
            }
        });
    }

    /**
     * Entry point for callers: opens this screen with the order number that the later screens
     * carry along.
     */
    public static void startQuickPay(Context context, String gpayOrderNo) {
        Intent intent = new Intent(context, CardNoInputActivity.class);
        intent.putExtra("gpayOrderNo", gpayOrderNo);
        context.startActivity(intent);
    }

    /**
     * Returns null if the asset cannot be opened. fund_card_bin_query then fails in
     * properties.load, and the exception reaches the text watcher's catch.
     */
    public InputStream getInputStream(String filename) {
        InputStream is = null;
        try {
            is = getAssets().open(filename);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;

    }

    /**
     * Produces fourteen digits: year, month, day, hour, minute and second in the device's default
     * time zone.
     */
    private String getSendTime() {

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    private void fund_card_bin_query() throws Exception {
        try {

            JSONObject head = new JSONObject();
            head.put("serviceName", "fund_cardBin_query");
            head.put("version", "3.0");
            head.put("charset", "UTF-8");
            head.put("senderId", "YOUR_SENDER_ID");
            head.put("sendTime", getSendTime());
            // Recorded before the request is sent, so the reply handler can tell whether its
            // number is still current.
            query_card_no = et_card_no.getText().toString();
            JSONObject body = new JSONObject();
            body.put("cardNo", query_card_no);
            JSONObject request = new JSONObject();
            request.put("head", head);
            request.put("body", body);
            String json = request.toString();
            // Only the encrypted form of the JSON request is posted.
            String encrryjson = ZGNetworkTool.encryptProcess(CardNoInputActivity.this,"fund_cardBin_query",json);

            Properties properties = new Properties();
            InputStream fis = getInputStream("pro.properties");
            properties.load(fis);
            fis.close();
            // The endpoint is read from the pro.properties asset again on every query.
            String remoteUrl = properties.getProperty("remoteUrl");
            Log.d("PostUrl", remoteUrl);

            sendRequestWithHttpURLConnection(remoteUrl, encrryjson, query_card_no);

        } catch (Exception e) {
            throw e;
        }
    }

    private void sendRequestWithHttpURLConnection(final String url,final String desc,final String cardNo) {
        // 开启线程来发起网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url1 = new URL(url);
                    connection = (HttpURLConnection) url1.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Connect and read each time out after 8 seconds. The exception is then
                    // printed and no UI update happens, so Next stays disabled.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);

                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    // writeBytes sends only the low eight bits of each char of the encrypted
                    // string.
                    os.writeBytes(desc);

                    // Reading the input stream completes the POST. The reply lines are joined
                    // without separators, then URL-decoded and parsed as JSON.
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    String code = URLDecoder.decode(response.toString());
                    Log.d("返回", code);
                    JSONObject res = new JSONObject(code);
                    showResponse(res, cardNo);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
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
     * Runs on the request thread, so every view change is posted through runOnUiThread. A reply
     * for a number that is no longer typed is dropped.
     */
    private void showResponse(final JSONObject res, final String cardNo) {
        Log.d("YZGobg", res.toString());
        // Checked here so a stale reply does not overwrite card_name and card_type. It is checked
        // again on the UI thread in case the text changed in between.
        if (!cardNo.equals(query_card_no)) {
            return;
        }
        try {
            String code = res.get("code").toString();
            if (code.equals("0000")) {
                String rsamsg = res.get("rsamsg").toString();
                String datamsg = ZGNetworkTool.RSADecrypt(CardNoInputActivity.this,rsamsg);
                JSONObject resmsg = new JSONObject(datamsg);
                JSONObject bodyres = resmsg.getJSONObject("body");
                card_type = bodyres.get("cardType").toString();
                String bankName = bodyres.get("bankName").toString();
                String card_type_name = "";
                // Maps the numeric type: "1" becomes "D" and "3" becomes "C", the codes
                // AddCreditCardActivity tests. "2" and "4" keep their raw values, and an unknown
                // code leaves the name suffix empty. For example, cardType "3" with bank name B
                // gives card_name "B贷记卡" and card_type "C".
                switch (card_type) {
                    case "1": {
                        card_type_name = "借记卡";
                        card_type = "D";
                        break;
                    }
                    case "2": {
                        card_type_name = "预付卡";
                        break;
                    }
                    case "3": {
                        card_type_name = "贷记卡";
                        card_type = "C";
                        break;
                    }
                    case "4":{
                        card_type_name = "准贷记卡";
                        break;
                    }
                }
                card_name  = bankName + card_type_name;
                Log.d("CardName", card_name);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!cardNo.equals(query_card_no)) {
                            return;
                        }
                        btn_next.setEnabled(true);
                        responseText.setText(card_name);
                    }
                });
            } else {
                // A code other than "0000" clears the name and keeps Next disabled. If the reply
                // has no msg, get throws first and the catch skips this reset.
                String msg = res.get("msg").toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        card_name = "";
                        btn_next.setEnabled(false);
                        responseText.setText(card_name);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
