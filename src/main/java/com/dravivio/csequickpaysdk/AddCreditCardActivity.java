/*
 * Collects the holder's details for a card chosen earlier and hands them to
 * VerificationCodePayActivity, along with the order number and card data from the launching
 * intent. The validity and check-code row is shown only when card_type is "C". checkInvaildParam
 * applies the matching rules: for "C" every field is required, otherwise validity and check code
 * may be blank. The protocol checkbox gates Next, and each click validates the fields before
 * starting the next screen for result. The sign sequence and agreement numbers that screen returns
 * are kept and sent with later clicks.
 */
package com.dravivio.csequickpaysdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

public class AddCreditCardActivity extends ZGBaseActivity {

	EditText et_check_code,et_year,et_month;
	EditText et_name, et_id_number, et_phone_no;
	Spinner sp_certificate_type;
	TextView tv_card_no;
	TextView tv_card_name;
	String signSeqNo;
	String agreementNo;
    private String gpayOrderNo;
    private String card_no;
    private String card_name;
    private String card_type;

    /**
     * Request code 1 matches the startActivityForResult call in the Next handler. Each extra is
     * read in its own try, so a failure on one leaves the other as it was. If data is null, both
     * reads throw and both fields keep their previous values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            try {
                signSeqNo = data.getStringExtra("signSeqNo");
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                agreementNo = data.getStringExtra("agreementNo");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit_card);
        LinearLayout la_credit_patten=(LinearLayout)findViewById(R.id.la_credit_patten);

        // Both start empty, so the first Next click sends empty strings for these two extras.
        signSeqNo = "";
        agreementNo ="";
		Intent intent = getIntent();
        gpayOrderNo = intent.getStringExtra("gpayOrderNo");
        card_no = intent.getStringExtra("card_no");
        card_name = intent.getStringExtra("card_name");
        card_type = intent.getStringExtra("card_type");

        // Only "C" shows the validity and check-code inputs; any other value, such as "D" or a raw
        // "2" or "4", hides them.
        if(card_type.equals("C")){
            la_credit_patten.setVisibility(View.VISIBLE);
        }else {
            la_credit_patten.setVisibility(View.GONE);
        }

        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("添加银行卡");

        TextView cardNoView = (TextView) findViewById(R.id.tv_card_no);
        TextView cardNameView = (TextView) findViewById(R.id.tv_card_name);

        cardNoView.setText(card_no);
        cardNameView.setText(card_name);

		Button btn_back = (Button) findViewById(R.id.btn_title_back);
		//快捷协议
		Button btn_wallet_protocol = (Button) findViewById(R.id.btn_wallet_protocol);

        final Button btn_next = (Button) findViewById(R.id.btn_next);
        final CheckBox checkBox_wallet_protocol = (CheckBox) findViewById(R.id.checkBox_wallet_protocol);
		et_year = (EditText) findViewById(R.id.et_year);
        et_check_code = (EditText) findViewById(R.id.et_check_code);
        et_name = (EditText) findViewById(R.id.et_name);
		et_id_number = (EditText) findViewById(R.id.et_id_number);
		et_phone_no = (EditText) findViewById(R.id.et_phone_no);
		sp_certificate_type = (Spinner) findViewById(R.id.spinner);
		et_year.requestFocus();
		// 建立数据源
		String[] certificate_type = {"身份证" };
		// 建立Adapter并且绑定数据源
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, certificate_type);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
		// 绑定 Adapter到控件
		sp_certificate_type.setAdapter(adapter);

		btn_back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddCreditCardActivity.this.finish();
            }
        });

		// 下一步点击事件
        btn_next.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String idNumber = et_id_number.getText()
                        .toString();
                String userName = et_name.getText().toString();
                String mobile = et_phone_no.getText().toString();
                String validity = et_year.getText().toString();
                String cvn = et_check_code.getText().toString();

                // The && chain stops at the first failing field, so at most one error toast
                // appears per click. Fields are checked in the order validity, check code, name,
                // ID number, phone.
                if(checkInvaildParam("有效期", validity, card_type)&&
                        checkInvaildParam("校验码", cvn, card_type)&&
                        checkInvaildParam("姓名", userName, card_type)&&
                        checkInvaildParam("证件号", idNumber, card_type)&&
                        checkInvaildParam("手机号", mobile, card_type)){

                    Intent intent = new Intent(
                            AddCreditCardActivity.this,
                            VerificationCodePayActivity.class);
                    intent.putExtra("gpayOrderNo", gpayOrderNo);
                    intent.putExtra("cardNo", card_no);
                    intent.putExtra("cardType", card_type);
                    intent.putExtra("certId", idNumber);
                    intent.putExtra("userName", userName);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("validity", validity);
                    intent.putExtra("cvn", cvn);
                    intent.putExtra("signSeqNo", signSeqNo);
                    intent.putExtra("agreementNo", agreementNo);
                    startActivityForResult(intent,1);

                }

            }
        });
        btn_wallet_protocol.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(
                        AddCreditCardActivity.this,
                        ZGWebActivity.class);
                startActivity(intent);
            }
        });
        checkBox_wallet_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Next is enabled only while the protocol box is ticked; unticking disables it
                // again.
                if (checkBox_wallet_protocol.isChecked())
                {
                    btn_next.setEnabled(true);
                }
                else
                {
                    btn_next.setEnabled(false);
                }

            }
        });
	}


    /**
     * Returns false after showing a toast, or true when the value passes. An empty value fails for
     * card type "C"; for other types it fails unless the field is the check code or validity,
     * which may then be left blank. A non-empty value is still checked against its field's rule
     * whatever the card type. For example, a debit card with check code "12" fails with the
     * three-digit message.
     */
    private boolean checkInvaildParam(String attrName, String attrValue, String card_type){
        if(attrValue.isEmpty()){
            if(card_type.equals("C")){
                showError(attrName + "不能为空！");
                return false;
            }
            else if(!(attrName.equals("校验码")||attrName.equals("有效期"))){
                showError(attrName+"不能为空！");
                return false;
            }
        }
        else {
            if(attrName.equals("有效期")){
                if(!isCvv2Vaild(attrValue)){
                    showError(attrName + "YYMM格式,如18年11月（1811）");
                    return false;
                }
            }
            else if(attrName.equals("校验码")&&(attrValue.length()!=3)){
                showError(attrName + "必须是3位");
                return false;
            }
            else if(attrName.equals("姓名") && !isNameVaild(attrValue)){
                showError("请正确输入您的姓名");
                return false;
            }
            else if(attrName.equals("证件号") && !isIdNoVaild(attrValue)){
                showError("请正确输入您的证件号");
                return false;
            }
            else if(attrName.equals("手机号") && !isPhoneNoVaild(attrValue)){
                showError(attrName+"请输入有效的11位手机号");
                return false;
            }
        }
        return true;
    }

    /**
     * 验证姓名
     */
    private boolean isNameVaild(String name){
        // Accepts CJK characters in the 一 to 龥 range, dots and Latin letters, in any number. Empty
        // would match, but empty input is handled before this is reached.
        String strPattern = "^[一-龥.A-Za-z]{0,}$";
        return Pattern.matches(strPattern,name);
    }

    /**
     * 验证CVV2有效期
     */
    private boolean isCvv2Vaild(String cvv){
        // Expects YYMM: a year from 10 to 39, then a month from 1 to 12 with an optional leading
        // zero. For "1811", 1 and 8 match the year and 11 matches 1[0-2]. "181" also passes as
        // month 1, while "1813" fails.
        String strPattern = "^[1-3][0-9](0?[1-9]|1[0-2])$";
        return Pattern.matches(strPattern,cvv);
    }

    /**
     * 验证身份证
     */
    private boolean isIdNoVaild(String id){
        // Accepts an 18-character or a 15-character number. The first digit must be 1 to 9, the
        // middle digits only, and the last character a digit, x or X.
        String strPattern = "(^[1-9]\\d{16}[0-9xX]$)|(^[1-9]\\d{13}[0-9xX]$)";
        return Pattern.matches(strPattern,id);
    }

    /**
     * 验证手机号
     */
    private boolean isPhoneNoVaild(String phone){
        // Requires eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
        String strPattern = "^(1[3456789][0-9]{9})$";
        return Pattern.matches(strPattern,phone);
    }

    /**
     * Toast提示信息
     **/
    private void showError(String error)
    {

        // Shows the message in white on the light blue colour, centred and shifted 80 pixels down.
        // The toast's view is cast to LinearLayout so its background can be set.
        Toast toast = Toast.makeText(this, Html.fromHtml("<font color='#ffffff'>" + error + "</font>", Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH), 2000);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        toastLayout.setBackgroundColor(getResources().getColor(R.color.colorLightBlue));
        toast.setGravity(Gravity.CENTER, 0, 80);
        toast.show();
    }
}
