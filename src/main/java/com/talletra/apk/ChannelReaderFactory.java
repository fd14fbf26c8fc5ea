package com.talletra.apk;

import java.io.File;

public final class ChannelReaderFactory {
    /**
     * A reader for that APK, or null where there is no such file.
     */
    public static ChannelReader create(File apk) {
        return apk != null && apk.isFile() ? new ChannelReader(apk) : null;
    }
}
