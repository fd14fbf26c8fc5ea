package com.talletra.apk;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK signing block (APK Signature Scheme v2 layout) and reads its id-value pairs. The
 * block stands right before the central directory: its size (uint64), the pairs, its size again
 * and the magic "APK Sig Block 42". Each pair is its length (uint64), an id (uint32) and the value.
 */
public final class SigningBlockParser {
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String MAGIC = "APK Sig Block 42";

    /**
     * The signing block of the APK.
     */
    public static final class SigningBlock {
        private final ByteBuffer pairs;

        SigningBlock(ByteBuffer pairs) {
            this.pairs = pairs;
        }

        /**
         * The block's id-value pairs, without the sizes and the magic around them.
         */
        public ByteBuffer getBuffer() {
            return pairs;
        }
    }

    public static SigningBlock findSigningBlock(FileChannel channel) throws IOException, SigningBlockException {
        long centralDirOffset = readUInt32(channel, findEndOfCentralDirectory(channel) + 16);
        if (centralDirOffset < 24) {
            throw new SigningBlockException("No room for a signing block before the central directory");
        }
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
            throw new SigningBlockException("No APK signing block before the central directory");
        }
        long blockStart = centralDirOffset - blockSize - 8;
        if (blockSize < 24 || blockSize > Integer.MAX_VALUE - 8 || blockStart < 0
                || read(channel, blockStart, 8).getLong() != blockSize) {
            throw new SigningBlockException("Broken APK signing block size: " + blockSize);
        }
        return new SigningBlock(read(channel, blockStart + 8, (int) blockSize - 24));
    }

    public static Map<Integer, ByteBuffer> parseIdValuePairs(ByteBuffer pairs) throws SigningBlockException {
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        pairs.order(ByteOrder.LITTLE_ENDIAN);
        while (pairs.hasRemaining()) {
            if (pairs.remaining() < 8) {
                throw new SigningBlockException("Truncated id-value pair length");
            }
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new SigningBlockException("Broken id-value pair length: " + length);
            }
            int id = pairs.getInt();
            int valueEnd = pairs.position() + (int) length - 4;
            ByteBuffer value = pairs.duplicate();
            value.limit(valueEnd);
            idValues.put(id, value.slice());
            pairs.position(valueEnd);
        }
        return idValues;
    }

    /**
     * The offset of the End of Central Directory record, which a zip comment of up to 65535 bytes
     * may follow.
     */
    private static long findEndOfCentralDirectory(FileChannel channel) throws IOException, SigningBlockException {
        long fileSize = channel.size();
        if (fileSize < EOCD_SIZE) {
            throw new SigningBlockException("Not a zip file");
        }
        int searchSize = (int) Math.min(fileSize, EOCD_SIZE + 0xffff);
        ByteBuffer tail = read(channel, fileSize - searchSize, searchSize);
        for (int offset = searchSize - EOCD_SIZE; offset >= 0; offset--) {
            if (tail.getInt(offset) == EOCD_SIGNATURE
                    && (tail.getShort(offset + 20) & 0xffff) == searchSize - EOCD_SIZE - offset) {
                return fileSize - searchSize + offset;
            }
        }
        throw new SigningBlockException("Not a zip file: no End of Central Directory record");
    }

    private static long readUInt32(FileChannel channel, long position) throws IOException {
        return read(channel, position, 4).getInt() & 0xffffffffL;
    }

    private static ByteBuffer read(FileChannel channel, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        buffer.flip();
        return buffer;
    }
}
