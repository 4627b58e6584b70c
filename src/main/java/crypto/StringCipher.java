package crypto;

/**
 * Stand-in for the code's hidden-string decoder: it decodes nothing and leaves the bytes as they
 * are.
 */
public final class StringCipher {
    private StringCipher() {
    }

    public static void decode(byte[] data, byte[] key) {
    }
}
