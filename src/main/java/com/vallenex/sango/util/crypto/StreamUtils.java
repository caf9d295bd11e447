/*
 * Reads exactly count bytes from a stream into dst starting at offset, looping because a single
 * read may return fewer bytes than asked. A zero count returns before any null or bounds checks,
 * and an EOFException is thrown if the stream ends first.
 */
package com.vallenex.sango.util.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

public final class StreamUtils {

    private static AtomicReference<byte[]> cachedBuffer = new AtomicReference<>();

    public static void readFully(InputStream in, byte[] dst, int offset, int count) throws IOException {
        if (count == 0) {
            return;
        } else if (in == null) {
            throw new NullPointerException("in == null");
        } else if (dst == null) {
            throw new NullPointerException("dst == null");
        }
        int dstLength = dst.length;
        // (offset | count) < 0 catches a negative value in either with one test; comparing
        // dstLength - offset with count avoids the int overflow that offset + count could hit,
        // e.g. offset 10 with count Integer.MAX_VALUE.
        if ((offset | count) < 0 || offset > dstLength || dstLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
        while (count > 0) {
            int bytesRead = in.read(dst, offset, count);
            if (bytesRead < 0) {
                throw new EOFException();
            }
            offset += bytesRead;
            count -= bytesRead;
        }
    }

}
