/*
 * Checks Crypter round trips through in-memory streams: a key derived from a password encrypts a
 * fixed byte array and the same password decrypts it back, while a different password makes
 * decrypt throw GeneralSecurityException.
 */
package enigma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

public class CrypterTest {

	// longer than the 128-byte read buffer and not a whole number of cipher blocks
	private static final byte[] PLAIN = new byte[1000];
	static {
		for (int i = 0; i < PLAIN.length; i++) {
			// Values step by 7 and wrap at 256; for example, i=37 gives 259, stored as 3.
			PLAIN[i] = (byte) (i * 7);
		}
	}

	private static byte[] encrypt(byte[] data, String password) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Crypter.encrypt(new ByteArrayInputStream(data), out, Crypter.generateKey(password.toCharArray()));
		return out.toByteArray();
	}

	private static byte[] decrypt(byte[] data, String password) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Crypter.decrypt(new ByteArrayInputStream(data), out, Crypter.generateKey(password.toCharArray()));
		return out.toByteArray();
	}

	@Test
	public void decryptGivesBackWhatEncryptTookWithTheSamePassword() throws Exception {
		byte[] cipherText = encrypt(PLAIN, "secret");
		// copyOf trims or zero-pads the cipher text to 1000 bytes, so this fails if encrypt passed
		// its input through unchanged.
		assertFalse(Arrays.equals(PLAIN, Arrays.copyOf(cipherText, PLAIN.length)));
		assertArrayEquals(PLAIN, decrypt(cipherText, "secret"));
	}

	@Test
	public void decryptWithAnotherPasswordFails() throws Exception {
		byte[] cipherText = encrypt(PLAIN, "secret");
		// Passes only on GeneralSecurityException; a normal return reaches fail.
		try {
			decrypt(cipherText, "other");
			fail("decrypted with the wrong password");
		} catch (GeneralSecurityException expected) {
		}
	}
}
