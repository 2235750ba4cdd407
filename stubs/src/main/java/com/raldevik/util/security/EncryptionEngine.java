// Stand-in for the maker's password decryption: no cipher form or key is known here, so values pass as given.
package com.raldevik.util.security;

public final class EncryptionEngine {
    private EncryptionEngine() {
    }

    /** The plain text of a configured secret; a value that is not in a cipher form (null included) comes back as given. */
    public static String decrypt(String value) {
        return value;
    }
}
