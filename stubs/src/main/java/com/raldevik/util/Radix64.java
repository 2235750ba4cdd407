// Stand-in for the maker's radix-64 coder: Base64 text of bytes.
package com.raldevik.util;

import java.util.Base64;

public final class Radix64 {
    private Radix64() {
    }

    public static String bytesToRadix64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
