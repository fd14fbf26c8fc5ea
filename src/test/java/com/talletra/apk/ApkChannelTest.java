/*
 * Builds small zips with an APK signing block placed before the central directory, and reads the
 * channel back through ChannelReaderFactory, ApkIdValueReader and ApkChannelUtils. pair and
 * signingBlock write the block in the v2 signing layout. apk splices the block in and moves the
 * end record's central directory offset to match. The second test breaks the block, a pair length
 * or the file and expects null, or the default channel when the installed path has no file.
 */
package com.talletra.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The channel read from small APK-like zips of the tests' own. */
@RunWith(RobolectricTestRunner.class)
public class ApkChannelTest {
    private static final int SIGNATURE_V2_ID = 0x7109871a;
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each pair is an 8-byte length counting the 4-byte id plus the value, then the id, then the
     * value; a 3-byte value gives a 15-byte pair whose length field is 7.
     */
    private static byte[] pair(int id, byte[] value) {
        return ByteBuffer.allocate(12 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(4 + value.length).putInt(id).put(value).array();
    }

    /** A signing block (APK Signature Scheme v2 layout) around the given pairs. */
    private static byte[] signingBlock(byte[]... pairs) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] pair : pairs) {
            all.write(pair, 0, pair.length);
        }
        // The size counts the pairs, the trailing size and the 16-byte magic, but not the leading
        // size: pairs of 15 and 30 bytes give 69, and a block of 77 bytes.
        long size = all.size() + 24;
        return ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN).putLong(size).put(all.toByteArray())
                .putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII)).array();
    }

    /** A zip with a comment, with the block (if any) put right before its central directory. */
    private File apk(byte[] block) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.setComment("built by the test");
        zip.close();
        byte[] zipped = bytes.toByteArray();
        // The end record is 22 bytes plus the comment, so with a known comment it sits at a fixed
        // distance from the end, and offset 16 inside it holds the central directory offset.
        int eocd = zipped.length - 22 - "built by the test".length();
        int centralDir = ByteBuffer.wrap(zipped).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        ByteBuffer out = ByteBuffer.allocate(zipped.length + block.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(zipped, 0, centralDir).put(block).put(zipped, centralDir, zipped.length - centralDir);
        // The end record moved by the block's length, so its central directory offset must grow by
        // the same amount; an empty block leaves the zip as it was.
        out.putInt(eocd + block.length + 16, centralDir + block.length);
        File file = folder.newFile();
        Files.write(file.toPath(), out.array());
        return file;
    }

    @Test
    public void channelComesFromTheSigningBlock() throws Exception {
        File apk = apk(signingBlock(pair(SIGNATURE_V2_ID, new byte[]{1, 2, 3}),
                pair(ChannelReader.CHANNEL_ID, "华为应用市场".getBytes(StandardCharsets.UTF_8))));
        assertEquals("华为应用市场", ChannelReaderFactory.create(apk).read());
        // To the reader the signature pair is an ordinary id-value pair, and an id absent from the
        // block reads as null.
        assertArrayEquals(new byte[]{1, 2, 3}, ApkIdValueReader.readBytes(apk, SIGNATURE_V2_ID));
        assertNull(ApkIdValueReader.readString(apk, 0x12345678));

        Context context = RuntimeEnvironment.getApplication();
        // Pointing the app's sourceDir at the test zip makes getChannelOrDefault read it as the
        // installed APK.
        context.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("华为应用市场", ApkChannelUtils.getChannelOrDefault(context, "official"));
    }

    @Test
    public void noBlockOrABrokenOneGivesNoChannel() throws Exception {
        assertNull(ChannelReaderFactory.create(apk(new byte[0])).read());
        byte[] block = signingBlock(pair(ChannelReader.CHANNEL_ID, "xiaomi".getBytes(StandardCharsets.UTF_8)));
        // Incrementing the low byte of the leading size makes it differ from the trailing size,
        // and then no channel is read.
        block[0]++;
        assertNull(ChannelReaderFactory.create(apk(block)).read());
        byte[] longPair = signingBlock(pair(ChannelReader.CHANNEL_ID, "xiaomi".getBytes(StandardCharsets.UTF_8)));
        // Byte 8 is the low byte of the first pair's length: 10 becomes 100, so the pair claims 96
        // value bytes running past the end of the pairs.
        longPair[8] = 100;
        assertNull(ApkIdValueReader.readString(apk(longPair), ChannelReader.CHANNEL_ID));
        // An empty file has no zip structure at all.
        assertNull(ApkIdValueReader.readBytes(folder.newFile(), ChannelReader.CHANNEL_ID));

        File missing = new File(folder.getRoot(), "missing.apk");
        // For a file that doesn't exist the factory returns no reader, and getChannelOrDefault
        // falls back to the default.
        assertNull(ChannelReaderFactory.create(missing));
        Context context = RuntimeEnvironment.getApplication();
        context.getApplicationInfo().sourceDir = missing.getPath();
        assertEquals("official", ApkChannelUtils.getChannelOrDefault(context, "official"));
    }
}
