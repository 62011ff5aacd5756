/*
 * Stand-in for org.radarbase.io.lzfse.LZFSEInputStream, which no registry here serves. It reads the
 * LZFSE container: its stored blocks ("bvx-", a little-endian uint32 count, then that many raw
 * bytes) up to the end-of-stream block ("bvx$"). It does not decode compressed blocks ("bvx1",
 * "bvx2", "bvxn"): those, an unknown magic and a stream cut short throw IOException.
 */
package org.radarbase.io.lzfse;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LZFSEInputStream extends InputStream {
    private final DataInputStream in;
    private long storedBytesLeft = 0;
    private boolean ended = false;

    public LZFSEInputStream(InputStream in) {
        this.in = new DataInputStream(in);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        while (storedBytesLeft == 0) {
            if (ended) {
                return -1;
            }
            readBlockHeader();
        }
        int count = in.read(buffer, offset, (int) Math.min(length, storedBytesLeft));
        if (count < 0) {
            throw new EOFException("LZFSE stream cut short inside a stored block");
        }
        storedBytesLeft -= count;
        return count;
    }

    private void readBlockHeader() throws IOException {
        byte[] magic = new byte[4];
        in.readFully(magic);
        String name = new String(magic, StandardCharsets.US_ASCII);
        switch (name) {
            case "bvx$":
                ended = true;
                break;
            case "bvx-":
                storedBytesLeft = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                break;
            case "bvx1":
            case "bvx2":
            case "bvxn":
                throw new IOException("LZFSE compressed block " + name + " is not decoded by this stand-in");
            default:
                throw new IOException("Not an LZFSE block: " + name);
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
