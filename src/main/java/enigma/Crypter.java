package enigma;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Crypter {

	/**
	 * Must stay the same PBE algorithm as KEY_ALGORITHM, because the cipher is initialised with a
	 * key made by generateKey.
	 */
	private static final String CRYPT_ALGORITHM = "PBEWithMD5AndDES";
	private static final String KEY_ALGORITHM = "PBEWithMD5AndDES";

	// buffer size
	private final static int cipherBufferLen = 128;
	// salt
	private final static byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0 };
	// iteration count
	private final static int itrCount = 8;

	// share-able key parameter spec
	private static final PBEParameterSpec PBEParSpec = new PBEParameterSpec(
			salt, itrCount);

	/**
	 * Encrypts the specified file using the specified secret key. ASSUMES input
	 * correctly prepared
	 */
	public static void encrypt(InputStream in, OutputStream out, SecretKey key)
			throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance(CRYPT_ALGORITHM);
		// Encrypt and decrypt share PBEParSpec, so a file only decrypts with the same salt and
		// iteration count it was encrypted with.
		cipher.init(Cipher.ENCRYPT_MODE, key, PBEParSpec);
		crypt(cipher, in, out);
	}// encrypt()

	/**
	 * Decrypts file using specific secret key. ASSUMES input correctly prepared
	 */
	public static void decrypt(InputStream in, OutputStream out, SecretKey key)
			throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance(CRYPT_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key, PBEParSpec);
		crypt(cipher, in, out);
	}// decrypt()

	/**
	 * Invokes cipher for encryption or decryption ASSUME INPUT CORRECT
	 */
	private static void crypt(Cipher cipher, InputStream in, OutputStream out)
			throws GeneralSecurityException, IOException {
		// 1. Create a buffer to read data
		byte[] outputBytes, buffer = new byte[cipherBufferLen];
		int len = 0;

		// 2. Read blocks
		while ((len = in.read(buffer)) != -1) {
			// Crypt data
			outputBytes = cipher.update(buffer, 0, len);
			// write outputBytes to output stream
			out.write(outputBytes, 0, outputBytes.length);
		}

		// 3. Write any remaining output
		outputBytes = cipher.doFinal();
		// doFinal adds padding when encrypting and strips it when decrypting; a wrong key or
		// cut-off input fails here.
		out.write(outputBytes, 0, outputBytes.length);
		// The streams are flushed but not closed; the caller closes them.
		out.flush();

	}// crypt()

	/**
	 * Returns the secret key used for encryption. ASSUME INPUT CORRECT
	 * 
	 * @param password Secret password used to generate key
	 */
	public static SecretKey generateKey(char[] password)
			throws GeneralSecurityException {
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance(KEY_ALGORITHM);
		PBEKeySpec keySpec = new PBEKeySpec(password);
		SecretKey key = keyFac.generateSecret(keySpec); // get secret key
		// The key is already derived, so the spec's password can be cleared before returning.
		keySpec.clearPassword();
		return key;
	}// generateKey()

}
