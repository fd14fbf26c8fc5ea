package com.talletra.apk;

/**
 * The file has no valid APK signing block.
 */
public class SigningBlockException extends Exception {
    public SigningBlockException(String message) {
        super(message);
    }
}
