/*
 * Feeds DecodePlugin LZFSE files written to the activity's files directory and checks both the
 * decoded output and the answer. Decoded input answers 1, input it cannot decode answers 0, and a
 * call without both paths fails with a message. The input is built from uncompressed blocks, so
 * the test needs no compressor.
 */
package com.evderex.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evderex.app.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DecodePluginTest extends AppTest {
    /**
     * Writes one uncompressed LZFSE block: the "bvx-" magic, the length as four little-endian
     * bytes, then the raw bytes. Only the low byte of the length is filled in, so the text must
     * stay under 256 bytes; "hello, " gives 7, 0, 0, 0.
     */
    private static void storedBlock(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes("bvx-".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[] {(byte) bytes.length, 0, 0, 0});
        out.writeBytes(bytes);
    }

    private String decode(byte[] input, File output) throws Exception {
        File in = new File(activity.getFilesDir(), "in.lzfse");
        Files.write(in.toPath(), input);
        return exec("DecodePlugin", "decodeLzfseFile", in.getPath(), output.getPath());
    }

    @Test
    public void decodesStoredBlocksToTheOutputFile() throws Exception {
        ByteArrayOutputStream lzfse = new ByteArrayOutputStream();
        storedBlock(lzfse, "hello, ");
        storedBlock(lzfse, "world");
        // "bvx$" ends the stream after the two blocks.
        lzfse.writeBytes("bvx$".getBytes(StandardCharsets.US_ASCII));
        File out = new File(activity.getFilesDir(), "out.txt");

        assertEquals(1, await(decode(lzfse.toByteArray(), out)).value);
        assertArrayEquals("hello, world".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void answersZeroForUndecodableInputAndAnErrorWithoutPaths() throws Exception {
        File out = new File(activity.getFilesDir(), "out.txt");
        assertEquals(0, await(decode("plain text".getBytes(StandardCharsets.US_ASCII), out)).value);

        // Only one argument is passed, so the call has no output path and fails with this message.
        Result missing = await(exec("DecodePlugin", "decodeLzfseFile", "only-one-path"));
        assertFalse(missing.ok);
        assertEquals("Missing input and output paths!", missing.value);
    }
}
