/*
 * Checks that PbeCrypto.encrypt and decrypt round-trip an ASCII text and a Chinese-and-ASCII text
 * under one password and the fixed salt. It also checks that the encrypted form always differs
 * from the input.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PbeCryptoTest {

    private static final byte[] SALT = {1, 2, 3, 4, 5, 6, 7, 8};

    @Test
    public void decryptGivesBackWhatEncryptHid() {
        for (String text : new String[] {"player=7;gold=120", "账号 abc"}) {
            String hidden = PbeCrypto.encrypt(text, "secret", SALT);
            assertNotEquals(text, hidden);
            assertEquals(text, PbeCrypto.decrypt(hidden, "secret", SALT));
        }
    }
}
