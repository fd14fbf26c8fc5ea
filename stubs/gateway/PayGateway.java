// Stand-in for the payment gateway that the quick-pay screens talk to (a server that can't be had,
// and a billing service; see README). It decrypts each request with its private key and answers by
// serviceName with URL-encoded JSON {code, msg, rsamsg}, rsamsg being the reply encrypted with that
// key. It sends no SMS: it prints the code on its console. It takes no money: a pay is answered
// unpaid unless a test's own call to acceptPayments() switches that.
package gateway;

import com.dravivio.csequickpaysdk.util.ZGNetworkTool;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class PayGateway {
    /** The port of remoteUrl in the app's pro.properties. */
    public static final int PORT = 8765;

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAK4joz+nd2vV5OCPNO9E+WrHCH8OgFMV7jRge/8mZtV+tQQg7a9xEKzNpjLNLCBFoTUez1BqM+LiZ/KIRU9OZuhzaBTGptv/SOe8Bitl456V83qYJgLIweJNOKKwNYFKcyqKbMkhTX1wbg7jj0euvETux3Q1IIDwYqDZhkt/32YtAgMBAAECgYBqL6sNVrYYmJ5vXIP/30RkGygQKiyP/ZB6eddCuAz+5LvG37lwQPbVGLXexoPAzhTGSppKQ+iN0ldmajgxavKOjA3Zw0+o1PUDtgMhhwOq5DJ+gi2znVUy9vAGaknJYW6C0WllwzwC2EypbgTr0zxX1SsQUwkqdChM/C9CNiuKAQJBAOOq4zK1WUg1MWWz4oWWUINiVPw+PaLfBEmD6YHh40xsGsv8gdfyCwQQheVlvmBT7iPSWyVQwCoc98w9FNOUjoECQQDDz20U3cktJum2aUw2dd4uXB04JqOhyM5YPrlVK74NdCjCcN+DToGpN+o0bLJzVi8n8/ERpZr1T/kVnLSzUJmtAkAw372YZC//fVPWZnCJhwRPwCtIX0AyF7g+4++b71cxT7/M7K8fIZnVzIpB/b6JxVrJG95vO0+VetSDZtVyumCBAkAPJebcbGP52D7QW8kHlYrAr2ObSnHyPCSqcv/HdQDY7ZmRoUXJVLN3MdougBI2Ff7D6n1Fzjf0rmEoqNzZ2mxpAkEAoOLfzFAQp8Ilpk4fPpv2bYX5P76wx1gDMPdCRrof3kp0EpWjPoc4WbIh3GOLB+Chu8bDmkxIqYOMR4fhEX+8GA==";

    /** Card number prefix, bank name, card type (1 debit, 3 credit). */
    private static final String[][] CARD_BINS = {
            {"621700", "中国建设银行", "1"},
            {"622848", "中国农业银行", "1"},
            {"622588", "招商银行", "3"},
            {"436742", "中国建设银行", "3"},
    };

    private final Key privateKey;
    private final Map<String, Long> orders = new ConcurrentHashMap<>();
    /** The SMS code issued with each signSeqNo. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean acceptingPayments;
    private HttpServer server;

    public PayGateway() throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    /** Usage: PayGateway orderNo amountInFen [orderNo amountInFen ...] */
    public static void main(String[] args) throws Exception {
        PayGateway gateway = new PayGateway();
        for (int i = 0; i + 1 < args.length; i += 2) {
            gateway.addOrder(args[i], Long.parseLong(args[i + 1]));
        }
        gateway.start(PORT);
        System.out.println("Payment gateway stand-in on http://localhost:" + PORT + "/gateway, orders " + gateway.orders);
    }

    public void addOrder(String orderNo, long amountInFen) {
        orders.put(orderNo, amountInFen);
    }

    public void acceptPayments() {
        acceptingPayments = true;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/gateway", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply = URLEncoder.encode(answer(readAll(exchange.getRequestBody())), "UTF-8").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String form) {
        try {
            Map<String, String> fields = new HashMap<>();
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
            byte[] json = ZGNetworkTool.rsaBlocks(privateKey, Cipher.DECRYPT_MODE, Base64.getDecoder().decode(fields.get("reqData")));
            JsonObject body = JsonParser.parseString(new String(json, "UTF-8")).getAsJsonObject().getAsJsonObject("body");
            switch (fields.get("serviceName")) {
                case "fund_cardBin_query":
                    return cardBinQuery(body);
                case "fund_quick_msg":
                    return quickMsg(body.getAsJsonObject("customerInfo"));
                case "fund_quick_pay":
                    return quickPay(body);
                default:
                    return error("9998", "未知服务");
            }
        } catch (Exception e) {
            return error("9999", "请求有误：" + e);
        }
    }

    private String cardBinQuery(JsonObject body) throws Exception {
        String cardNo = body.get("cardNo").getAsString();
        String[] bin = findBin(cardNo);
        if (bin == null) {
            return error("1001", "不支持的银行卡");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cardNo", cardNo);
        reply.addProperty("bankName", bin[1]);
        reply.addProperty("cardType", bin[2]);
        return success(reply);
    }

    private String quickMsg(JsonObject customer) throws Exception {
        JsonObject reply = new JsonObject();
        String problem = checkCustomer(customer);
        if (problem != null) {
            reply.addProperty("returnCode", "7001");
            reply.addProperty("returnDesc", problem);
            return success(reply);
        }
        String signSeqNo = "S" + digits(12);
        String agreementNo = "A" + digits(12);
        String smsCode = digits(6);
        smsCodes.put(signSeqNo, smsCode);
        System.out.println("SMS to " + customer.get("mobile").getAsString() + ": 短信验证码 " + smsCode);
        reply.addProperty("returnCode", "0000");
        reply.addProperty("returnDesc", "短信已发送");
        reply.addProperty("signSeqNo", signSeqNo);
        reply.addProperty("agreementNo", agreementNo);
        return success(reply);
    }

    private String quickPay(JsonObject body) throws Exception {
        if (!acceptingPayments) {
            return error("9001", "支付未完成：本网关不受理付款");
        }
        String orderNo = body.get("orderNo").getAsString();
        Long amount = orders.get(orderNo);
        if (amount == null) {
            return error("9002", "订单不存在");
        }
        String issued = smsCodes.get(body.getAsJsonObject("customerInfo").get("signSeqNo").getAsString());
        if (issued == null || !issued.equals(body.get("msgCode").getAsString())) {
            return error("9003", "短信验证码错误");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("transDesc", "支付成功");
        reply.addProperty("orderNo", orderNo);
        reply.addProperty("transAmount", amount);
        reply.addProperty("payAmount", amount);
        return success(reply);
    }

    private static String checkCustomer(JsonObject customer) {
        if (findBin(text(customer, "cardNo")) == null) {
            return "不支持的银行卡";
        }
        if (text(customer, "userName").isEmpty()) {
            return "姓名不能为空";
        }
        if (!text(customer, "certId").matches("\\d{17}[0-9xX]|\\d{14}[0-9xX]")) {
            return "证件号有误";
        }
        if (!text(customer, "mobile").matches("1\\d{10}")) {
            return "手机号有误";
        }
        if ("C".equals(text(customer, "cardType"))
                && (text(customer, "validity").isEmpty() || text(customer, "cvn").isEmpty())) {
            return "信用卡须填写有效期和校验码";
        }
        return null;
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private static String[] findBin(String cardNo) {
        for (String[] bin : CARD_BINS) {
            if (cardNo.startsWith(bin[0])) {
                return bin;
            }
        }
        return null;
    }

    private String digits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    private String success(JsonObject replyBody) throws Exception {
        JsonObject reply = new JsonObject();
        reply.add("body", replyBody);
        byte[] encrypted = ZGNetworkTool.rsaBlocks(privateKey, Cipher.ENCRYPT_MODE, reply.toString().getBytes("UTF-8"));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        answer.addProperty("msg", "成功");
        answer.addProperty("rsamsg", Base64.getEncoder().encodeToString(encrypted));
        return answer.toString();
    }

    private static String error(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
