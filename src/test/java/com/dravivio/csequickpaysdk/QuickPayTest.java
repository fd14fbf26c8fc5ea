/*
 * Drives the quick-pay screens under Robolectric against a PayGateway started in each test, which
 * serves order Q100 and prints every SMS code it issues. Output goes to a buffer so smsCodes can
 * read those codes back, and screens are built from intents shaped like the ones they pass to each
 * other. Work that waits on the gateway is polled with await, while idle and the main looper's
 * clock settle the UI thread. The JS callback given to rnQuickPay records its first argument in
 * results: 1 after a paid order, 3 after backing out.
 */
package com.dravivio.csequickpaysdk;

import static com.pelnora.mobile.AppTestSupport.await;
import static com.pelnora.mobile.AppTestSupport.idle;
import static com.pelnora.mobile.AppTestSupport.reactContext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnora.mobile.react.ReactMainActivity;
import com.pelnora.mobile.react.communication.ActivityModule;

import gateway.PayGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The quick-pay screens against the payment gateway stand-in, which prints its SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {
    private static final String DEBIT_CARD = "6217001234567890123";
    private static final String CREDIT_CARD = "6225881234567890";
    private final List<Object> results = new ArrayList<>();
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private PayGateway gateway;

    @Before
    public void startGateway() throws Exception {
        // The collector's list is static, so screens left over from an earlier test would
        // otherwise still be in it.
        ActivityCollector.activityList.clear();
        gateway = new PayGateway();
        // The amount 12345 is shown as 123.45元 in the receipt checked by the full payment test.
        gateway.addOrder("Q100", 12345);
        gateway.start(PayGateway.PORT);
        // Redirected after the gateway starts; every SMS code printed from then on lands in
        // console.
        System.setOut(new PrintStream(console, true, "UTF-8"));
    }

    @After
    public void stopGateway() {
        // Output is restored before the gateway stops, so nothing it prints while stopping is
        // captured.
        System.setOut(stdout);
        gateway.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** JS calls rnQuickPay on the React host; gives the intent that opens the first screen. */
    private Intent startQuickPay() {
        ReactMainActivity host = open(ReactMainActivity.class, null);
        // The callback keeps only the first argument JS would receive; the started activity is
        // taken from the host right after.
        reactContext().getNativeModule(ActivityModule.class).rnQuickPay("Q100", args -> results.add(args[0]));
        return shadowOf(host).getNextStartedActivity();
    }

    private static String bankOf(CardNoInputActivity screen, String cardNo) throws Exception {
        type(screen, R.id.et_cardno, cardNo);
        // Next becomes enabled once the card lookup has been answered, and tip2 then holds the
        // bank name for that number.
        await(() -> screen.findViewById(R.id.btn_next1).isEnabled());
        return text(screen, R.id.tip2);
    }

    /** Fills in the card holder, ticks the agreement and taps Next; gives what that started. */
    private static Intent cardHolder(Activity screen, String name, String id) {
        type(screen, R.id.et_name, name);
        type(screen, R.id.et_id_number, id);
        // This number gives the masked 138****8000 in the SMS tip.
        type(screen, R.id.et_phone_no, "13800138000");
        ((CheckBox) screen.findViewById(R.id.checkBox_wallet_protocol)).setChecked(true);
        click(screen, R.id.btn_next);
        // Taken here, so a later getNextStartedActivity sees only what a later click starts.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent debitPayment(String cardNo) {
        return new Intent().putExtra("gpayOrderNo", "Q100").putExtra("cardNo", cardNo).putExtra("cardType", "D")
                .putExtra("certId", "110101199003071234").putExtra("userName", "张三").putExtra("mobile", "13800138000");
    }

    /** The SMS codes that the gateway printed, in order. */
    private List<String> smsCodes() throws Exception {
        List<String> codes = new ArrayList<>();
        // Only six-digit runs right after the marker count, in the order the gateway printed them.
        Matcher matcher = Pattern.compile("短信验证码 (\\d{6})").matcher(console.toString("UTF-8"));
        while (matcher.find()) {
            codes.add(matcher.group(1));
        }
        return codes;
    }

    /** Waits for the gateway's answer to the SMS request; gives the agreementNo it issued. */
    private static String awaitAgreement(VerificationCodePayActivity screen, String previous) throws Exception {
        // String.valueOf turns a still-null agreementNo into "null", which fails the check;
        // comparing with the previous value makes a resend wait for a new number rather than the
        // old one.
        await(() -> String.valueOf(screen.agreementNo).startsWith("A") && !screen.agreementNo.equals(previous));
        return screen.agreementNo;
    }

    private static String awaitToast() throws Exception {
        // Reset first so a toast from an earlier step cannot end the wait.
        ShadowToast.reset();
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlertDialog awaitDialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cardBinQueryNamesTheBank() throws Exception {
        CardNoInputActivity screen = open(CardNoInputActivity.class, startQuickPay());
        assertEquals("中国建设银行借记卡", bankOf(screen, DEBIT_CARD));
        assertEquals("招商银行贷记卡", bankOf(screen, CREDIT_CARD));
        type(screen, R.id.et_cardno, DEBIT_CARD);
        type(screen, R.id.et_cardno, "622");
        // The third answer logged under this tag means the lookups have all come back; the sleep
        // and idle give a late answer time to reach the screen before Next is checked.
        await(() -> ShadowLog.getLogsForTag("返回").size() == 3);
        Thread.sleep(300);
        idle();
        assertFalse(screen.findViewById(R.id.btn_next1).isEnabled());
        // An unknown prefix is the fourth lookup: no bank is named and Next stays disabled.
        type(screen, R.id.et_cardno, "9999991234567890");
        await(() -> ShadowLog.getLogsForTag("返回").size() == 4);
        idle();
        assertEquals("", text(screen, R.id.tip2));
        assertFalse(screen.findViewById(R.id.btn_next1).isEnabled());
    }

    @Test
    public void eachFieldIsCheckedByItsRule() {
        AddCreditCardActivity screen = open(AddCreditCardActivity.class, new Intent().putExtra("gpayOrderNo", "Q100")
                .putExtra("card_no", CREDIT_CARD).putExtra("card_name", "招商银行贷记卡").putExtra("card_type", "C"));
        // Visible because card_type is "C"; the debit path in the last test sees it GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.la_credit_patten).getVisibility());
        type(screen, R.id.et_year, "2512");
        type(screen, R.id.et_check_code, "123");
        // Expiry and check code alone leave Next disabled until the holder fields and agreement
        // are filled.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        // A name with a dot and Latin letters and an ID ending in X are accepted, and the expiry
        // is passed on as validity.
        Intent next = cardHolder(screen, "欧阳.Li", "11010119900307123X");
        assertEquals("2512", next.getStringExtra("validity"));
        Object[][] cases = {
                {R.id.et_year, "", "有效期不能为空！"},
                {R.id.et_year, "1913", "有效期YYMM格式,如18年11月（1811）"},
                {R.id.et_check_code, "12", "校验码必须是3位"},
                {R.id.et_name, "", "姓名不能为空！"},
                {R.id.et_name, "Tom1", "请正确输入您的姓名"},
                {R.id.et_id_number, "1101011990030712", "请正确输入您的证件号"},
                {R.id.et_phone_no, "12800138000", "手机号请输入有效的11位手机号"},
        };
        // Each case breaks one field and then puts its good value back, so only that field's rule
        // is tried.
        for (Object[] bad : cases) {
            String good = text(screen, (Integer) bad[0]);
            type(screen, (Integer) bad[0], (String) bad[1]);
            click(screen, R.id.btn_next);
            // cardHolder already took the earlier started intent, so null means this click started
            // nothing.
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertEquals(bad[2], ShadowToast.getTextOfLatestToast());
            type(screen, (Integer) bad[0], good);
        }
        // The last failure toast is drawn on the app's light blue.
        int lightBlue = screen.getResources().getColor(R.color.colorLightBlue);
        assertEquals(lightBlue, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
        ((CheckBox) screen.findViewById(R.id.checkBox_wallet_protocol)).setChecked(false);
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());

        click(screen, R.id.btn_wallet_protocol);
        ZGWebActivity agreement = open(ZGWebActivity.class, shadowOf(screen).getNextStartedActivity());
        // The agreement link opens the web screen on a page from the app's assets.
        assertEquals("file:///android_asset/pay.html", shadowOf((WebView) agreement.findViewById(R.id.wb_wallet_protocol)).getLastLoadedUrl());
    }

    @Test
    public void smsCodeComesAndResendCountsDown() throws Exception {
        VerificationCodePayActivity screen = open(VerificationCodePayActivity.class, debitPayment(DEBIT_CARD));
        String firstAgreement = awaitAgreement(screen, "");
        // The tip masks the middle four digits of 13800138000.
        assertEquals("请输入手机138****8000收到的短信验证码", text(screen, R.id.tv_tip_verificate));
        idle();
        // Right after the code is sent, the button counts down and cannot be clicked.
        assertTrue(text(screen, R.id.btn_get_code).matches("\\(\\d+s\\)重新获取"));
        assertFalse(screen.findViewById(R.id.btn_get_code).isClickable());
        // Sixty seconds of main-looper time end the countdown and make the button clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", text(screen, R.id.btn_get_code));
        assertTrue(screen.findViewById(R.id.btn_get_code).isClickable());

        click(screen, R.id.btn_get_code);
        awaitAgreement(screen, firstAgreement);
        // The resend brought a new agreementNo and a second printed code.
        assertEquals(2, smsCodes().size());
        // Three characters keep Confirm disabled; four enable it.
        type(screen, R.id.et_sms_code, "123");
        assertFalse(screen.findViewById(R.id.btn_confirm_pay).isEnabled());
        type(screen, R.id.et_sms_code, "1234");
        assertTrue(screen.findViewById(R.id.btn_confirm_pay).isEnabled());
    }

    @Test
    public void payIsAnsweredUnpaidOrRefusedForAWrongCode() throws Exception {
        VerificationCodePayActivity screen = open(VerificationCodePayActivity.class, debitPayment(DEBIT_CARD));
        awaitAgreement(screen, "");
        type(screen, R.id.et_sms_code, smsCodes().get(0));
        click(screen, R.id.btn_confirm_pay);
        // Confirm is disabled while the request is out.
        assertFalse(screen.findViewById(R.id.btn_confirm_pay).isEnabled());
        // By default the gateway takes the right code but does not take payment; the button is
        // enabled again after the answer.
        assertEquals("支付未完成：本网关不受理付款", awaitToast());
        assertTrue(screen.findViewById(R.id.btn_confirm_pay).isEnabled());

        gateway.acceptPayments();
        // The wrong code is picked to differ from the real one: "111111" if the real code happens
        // to be "000000".
        type(screen, R.id.et_sms_code, "000000".equals(smsCodes().get(0)) ? "111111" : "000000");
        click(screen, R.id.btn_confirm_pay);
        assertEquals("短信验证码错误", awaitToast());
        gateway.stop();
        click(screen, R.id.btn_confirm_pay);
        // With the gateway stopped, the same click ends in the network error toast.
        assertEquals("网络异常，请稍后重试", awaitToast());
    }

    @Test
    public void refusedCustomerInfoShowsTheGatewaysReason() throws Exception {
        // This card is refused at the customer-info step, and the gateway's reason is the dialog
        // message.
        VerificationCodePayActivity screen = open(VerificationCodePayActivity.class, debitPayment("9999990000000000"));
        AlertDialog dialog = awaitDialog();
        assertEquals("不支持的银行卡", shadowOf(dialog).getMessage().toString());
        // The screen stays until the dialog's OK is pressed.
        assertFalse(screen.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payingThroughEveryScreenCallsJsBackWithOne() throws Exception {
        CardNoInputActivity cardScreen = open(CardNoInputActivity.class, startQuickPay());
        bankOf(cardScreen, CREDIT_CARD);
        click(cardScreen, R.id.btn_next1);
        AddCreditCardActivity holderScreen = open(AddCreditCardActivity.class, shadowOf(cardScreen).getNextStartedActivity());
        // An expiry of 2811 and check code 321 pass the holder screen's rules.
        type(holderScreen, R.id.et_year, "2811");
        type(holderScreen, R.id.et_check_code, "321");
        VerificationCodePayActivity payScreen = open(VerificationCodePayActivity.class, cardHolder(holderScreen, "张三", "110101199003071234"));
        awaitAgreement(payScreen, "");
        gateway.acceptPayments();
        type(payScreen, R.id.et_sms_code, smsCodes().get(0));
        click(payScreen, R.id.btn_confirm_pay);
        AlertDialog receipt = awaitDialog();
        assertEquals("支付成功", shadowOf(receipt).getTitle().toString());
        String message = shadowOf(receipt).getMessage().toString();
        // Both amounts come from the order's 12345.
        assertTrue(message, message.contains("Q100") && message.contains("订单金额 :     123.45元") && message.contains("实付金额 :     123.45元"));
        receipt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The receipt's OK finishes all three screens and calls JS back once with 1.
        assertTrue(cardScreen.isFinishing() && holderScreen.isFinishing() && payScreen.isFinishing());
        assertEquals(Collections.<Object>singletonList(1), results);
    }

    @Test
    public void backingOutOfEveryScreenCallsJsBackWithThree() throws Exception {
        ActivityController<CardNoInputActivity> card = Robolectric.buildActivity(CardNoInputActivity.class, startQuickPay()).setup();
        bankOf(card.get(), DEBIT_CARD);
        click(card.get(), R.id.btn_next1);
        ActivityController<AddCreditCardActivity> holder = Robolectric.buildActivity(AddCreditCardActivity.class,
                shadowOf(card.get()).getNextStartedActivity()).setup();
        // A debit card hides the credit fields.
        assertEquals(View.GONE, holder.get().findViewById(R.id.la_credit_patten).getVisibility());
        // A 15-digit ID number is accepted here.
        Intent payIntent = cardHolder(holder.get(), "张三", "110101199003071");
        ActivityController<VerificationCodePayActivity> pay = Robolectric.buildActivity(VerificationCodePayActivity.class, payIntent).setup();
        awaitAgreement(pay.get(), "");
        pay.get().onBackPressed();
        // The pay screen's result is handed to the holder screen by hand, since the two
        // controllers are driven separately.
        shadowOf(holder.get()).receiveResult(payIntent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
        pay.pause().stop().destroy();
        // The next Next carries the signSeqNo and agreementNo that the first pay screen got, so
        // the holder kept them from that result.
        Intent again = cardHolder(holder.get(), "张三", "110101199003071");
        assertTrue(again.getStringExtra("signSeqNo").startsWith("S"));
        assertEquals(pay.get().signSeqNo, again.getStringExtra("signSeqNo"));
        assertEquals(pay.get().agreementNo, again.getStringExtra("agreementNo"));

        click(holder.get(), R.id.btn_title_back);
        holder.pause().stop().destroy();
        // Leaving the holder screen has not yet called JS back.
        assertTrue(results.isEmpty());
        click(card.get(), R.id.btn_title_back);
        card.pause().stop().destroy();
        // Leaving the first screen calls JS back once, with 3.
        assertEquals(Collections.<Object>singletonList(3), results);
    }
}
