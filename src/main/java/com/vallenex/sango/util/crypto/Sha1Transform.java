package com.vallenex.sango.util.crypto;

public final class Sha1Transform {
    /**
     * SHA-1 compression of one block: w[0..15] holds the message words,
     * w[16..79] receives the expanded schedule and w[82..86] holds the chaining state.
     *
     * @param w message words, schedule space and chaining state
     */
    public static void processBlock(int[] w) {
        // Works on 32-bit ints that are allowed to wrap, which matches SHA-1's modulo 2^32
        // addition. w must hold at least 87 entries, or indexing w[86] throws.
        int a, b, c, d, e, t, temp;
        a = w[82];
        b = w[83];
        c = w[84];
        d = w[85];
        e = w[86];

        // Expands the 16 message words into 80 schedule words. Each one is the XOR of four earlier
        // words, rotated left by 1.
        for (t = 16; t < 80; t++) {
            temp = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = temp << 1 | temp >>> 31;  // Integer.rotateLeft(temp, 1)
        }

        for (t = 0; t < 20; t++) {  // rounds 0-19, 0x5A827999
            temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 0x5A827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 40; t++) {       // rounds 20-39, 0x6ED9EBA1
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 0x6ED9EBA1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 60; t++) {       // rounds 40-59, 0x8F1BBCDC
            // Subtracting 0x70E44324 gives the same int as adding 0x8F1BBCDC, because the two sum
            // to 2^32.
            temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 0x70E44324;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 80; t++) {       // rounds 60-79, 0xCA62C1D6
            // Subtracting 0x359D3E2A gives the same int as adding 0xCA62C1D6, because the two sum
            // to 2^32.
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 0x359D3E2A;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        // Adds this block's result into the chaining state, so w[82..86] carries over to the next
        // block.
        w[82] += a;
        w[83] += b;
        w[84] += c;
        w[85] += d;
        w[86] += e;
    }

}
