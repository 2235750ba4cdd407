// Stand-in for the maker's crypto helper: message digests through java.security.
package com.raldevik.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CryptoProvider {
    private CryptoProvider() {
    }

    public static byte[] digestWithSHA1(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }
}
