/*
 * Finds the installed APK through the app's sourceDir and hands it to ChannelReaderFactory to read
 * the channel. It falls back to a default when no reader can be made.
 */
package com.talletra.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

public final class ApkChannelUtils {
    /**
     * 读取渠道号或者返回默认值
     *
     * @param context 上下文
     * @param defaultChannel 默认渠道
     * @return 当前apk对应的渠道号；如果获取失败则直接返回默认值
     */
    @Nullable
    public static String getChannelOrDefault(@NonNull Context context, @NonNull String defaultChannel) {
        ChannelReader reader = getChannelReader(context);
        // The default covers only a missing reader; whatever read() returns, null included, is
        // passed through.
        return reader == null ? defaultChannel : reader.read();
    }

    /**
     * 读取当前app的渠道号
     *
     * @param context 上下文
     * @return 返回渠道号reader
     */
    @Nullable
    public static ChannelReader getChannelReader(@NonNull Context context) {
        String apkSourceDir = getApkSourceDir(context);
        return TextUtils.isEmpty(apkSourceDir) ? null
                : ChannelReaderFactory.create(new File(apkSourceDir));
    }

    @Nullable
    private static String getApkSourceDir(@NonNull Context context) {
        // Any Throwable while getting the application info is swallowed and yields null, which
        // getChannelReader treats as no reader.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return applicationInfo != null ? applicationInfo.sourceDir : null;
        } catch (Throwable ignored) {
            // ignored
        }
        return null;
    }
}
