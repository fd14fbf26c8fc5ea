/*
 * Looks up one entry in an APK's signing block by numeric id, returned as raw bytes or as a UTF-8
 * string. readIdValueMap opens the file read-only, has SigningBlockParser locate the block and
 * split it into id-value buffers, then closes the file, so each lookup parses the file again. An
 * IOException or SigningBlockException while parsing, or an absent id, gives null.
 */
package com.talletra.apk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ApkIdValueReader {

    public static String readString(File src, int id) {
        byte[] bytes = readBytes(src, id);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readBytes(File src, int id) {
        Map<Integer, ByteBuffer> idValueMap = readIdValueMap(src);
        if (idValueMap == null) {
            return null;
        }
        ByteBuffer byteBuffer = idValueMap.get(id);
        if (byteBuffer == null) {
            return null;
        }
        return bufferToBytes(byteBuffer);
    }

    /**
     * Copies only the buffer's remaining window. With array offset 0, position 8 and limit 20, it
     * copies bytes 8 to 19 of the backing array, twelve in all. The buffer must be array-backed.
     */
    private static byte[] bufferToBytes(ByteBuffer byteBuffer) {
        byte[] data = byteBuffer.array();
        int arrayOffset = byteBuffer.arrayOffset();
        return Arrays.copyOfRange(data, arrayOffset + byteBuffer.position(), arrayOffset
                + byteBuffer.limit());
    }

    private static Map<Integer, ByteBuffer> readIdValueMap(File src) {
        Map<Integer, ByteBuffer> idValueMap = null;
        RandomAccessFile raf = null;
        FileChannel channel = null;
        try {
            raf = new RandomAccessFile(src, "r");
            channel = raf.getChannel();
            ByteBuffer byteBuffer = SigningBlockParser.findSigningBlock(channel).getBuffer();
            idValueMap = SigningBlockParser.parseIdValuePairs(byteBuffer);
        } catch (IOException e) {
            // ignore
        } catch (SigningBlockException e1) {
            // ignore
        } finally {
            // The channel and file are closed even after a failure, and each close error is
            // ignored.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return idValueMap;
    }
}
