package com.dravivio.csequickpaysdk.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * Talks to the payment gateway: requests are encrypted under its RSA public key (from
 * pro.properties in the assets), and its replies, encrypted with its private key, are decrypted
 * with that public key.
 */
public class ZGNetworkTool {

    /**
     * The request body, plain ASCII: serviceName=...&amp;reqData=..., reqData being the JSON
     * encrypted in RSA blocks, in Base64.
     */
    public static String encryptProcess(Context context, String serviceName, String json) throws Exception {
        byte[] encrypted = rsaBlocks(publicKey(context), Cipher.ENCRYPT_MODE, json.getBytes("UTF-8"));
        return "serviceName=" + URLEncoder.encode(serviceName, "UTF-8")
                + "&reqData=" + URLEncoder.encode(Base64.encodeToString(encrypted, Base64.NO_WRAP), "UTF-8");
    }

    public static String RSADecrypt(Context context, String rsamsg) throws Exception {
        return new String(rsaBlocks(publicKey(context), Cipher.DECRYPT_MODE, Base64.decode(rsamsg, Base64.DEFAULT)), "UTF-8");
    }

    /**
     * RSA/ECB/PKCS1Padding over the input block by block: a key of k bytes encrypts k - 11 bytes
     * a block and decrypts k.
     */
    public static byte[] rsaBlocks(Key key, int mode, byte[] input) throws Exception {
        int keySize = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        int blockSize = mode == Cipher.ENCRYPT_MODE ? keySize - 11 : keySize;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += blockSize) {
            out.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
        }
        return out.toByteArray();
    }

    private static Key publicKey(Context context) throws Exception {
        Properties properties = new Properties();
        InputStream in = context.getAssets().open("pro.properties");
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        byte[] encoded = Base64.decode(properties.getProperty("publicKey"), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    /**
     * The MAC address of wlan0, else of the last interface that has one; 02:00:00:00:00:00 when
     * none can be read.
     */
    public static String getMacid(Context context) {
        String mac = "02:00:00:00:00:00";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                mac = builder.toString();
                if ("wlan0".equals(networkInterface.getName())) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }
}
