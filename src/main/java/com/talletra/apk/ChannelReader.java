package com.talletra.apk;

import java.io.File;

/**
 * Reads the channel of one APK: the UTF-8 value stored under CHANNEL_ID in its signing block.
 */
public final class ChannelReader {
    public static final int CHANNEL_ID = 0x71777777;

    private final File apk;

    ChannelReader(File apk) {
        this.apk = apk;
    }

    /**
     * The channel, or null when the APK has none.
     */
    public String read() {
        return ApkIdValueReader.readString(apk, CHANNEL_ID);
    }
}
