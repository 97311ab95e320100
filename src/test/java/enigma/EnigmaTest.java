/*
 * Tests the command-line mode by launching Enigma in a separate JVM with the current classes on
 * the class path and the temporary folder as working directory, then checking the combined output,
 * the exit code and the files left behind. Relative file names in the arguments therefore resolve
 * inside the temporary folder. Each bad call must print an Error line plus the help text and exit
 * with a nonzero code.
 */
package enigma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the command line in a child java process, as printError ends the JVM.
 */
public class EnigmaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File plain;
	private byte[] plainBytes;

	private int exitCode;
	private String output;

	@Before
	public void writePlainFile() throws Exception {
		plain = tmp.newFile("plain.txt");
		plainBytes = "first line\nsecond line\nthird line\n".getBytes(StandardCharsets.UTF_8);
		Files.write(plain.toPath(), plainBytes);
	}

	private void run(String... args) throws Exception {
		// Location of the compiled Enigma class, a directory or jar, converted through a URI so
		// that escaped characters in the path are decoded.
		String classes = new File(Enigma.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String[] command = new String[args.length + 4];
		// The child uses the java executable of the running JVM.
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = classes;
		command[3] = Enigma.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		// Merging stderr into stdout and reading it all before waitFor keeps the child from
		// blocking on a full pipe and lets both streams be searched together.
		Process process = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		exitCode = process.waitFor();
	}

	private void assertFailed(String error) {
		// The captured output serves as the assertion message, so a failure shows what the child
		// printed.
		assertNotEquals(output, 0, exitCode);
		assertTrue(output, output.contains("Error: " + error));
		assertTrue(output, output.contains(Enigma.HELP_TEXT));
	}

	@Test
	public void encryptThenDecryptGivesBackTheSameBytes() throws Exception {
		run("secret", "plain.txt", "cipher.bin", Enigma.METHOD_ENCRYPT);
		assertEquals(output, 0, exitCode);
		assertTrue(output, output.contains("Encryption completed"));
		byte[] cipherBytes = Files.readAllBytes(new File(tmp.getRoot(), "cipher.bin").toPath());
		// ISO-8859-1 maps each byte to one char, so this checks that the word "line" does not
		// appear in the raw cipher bytes.
		assertFalse(new String(cipherBytes, StandardCharsets.ISO_8859_1).contains("line"));

		run("secret", "cipher.bin", "back.txt", Enigma.METHOD_DECRYPT);
		assertEquals(output, 0, exitCode);
		assertTrue(output, output.contains("Decryption completed"));
		assertArrayEquals(plainBytes, Files.readAllBytes(new File(tmp.getRoot(), "back.txt").toPath()));
	}

	@Test
	public void decryptWithAnotherPasswordFails() throws Exception {
		run("secret", "plain.txt", "cipher.bin", Enigma.METHOD_ENCRYPT);
		run("other", "cipher.bin", "back.txt", Enigma.METHOD_DECRYPT);
		// A wrong password shows up as the generic encryption/decryption error.
		assertFailed("Unexpected encryption/decryption error");
	}

	@Test
	public void mistakesPrintTheErrorAndHelpAndWriteNothing() throws Exception {
		// Three arguments, one short of the four a run takes.
		run("secret", "plain.txt", "out.bin");
		assertFailed("Incorrect number of arguments");
		run("secret", "plain.txt", "out.bin", "scramble");
		assertFailed("Unidentified Method");
		// A missing input file must be caught before the output file is created.
		run("secret", "missing.txt", "out.bin", Enigma.METHOD_ENCRYPT);
		assertFailed("Can't read input file");
		assertFalse(new File(tmp.getRoot(), "out.bin").exists());
		// The same input and output name must be rejected without changing the input.
		run("secret", "plain.txt", "plain.txt", Enigma.METHOD_ENCRYPT);
		assertFailed("Input and output file are the same");
		assertArrayEquals(plainBytes, Files.readAllBytes(plain.toPath()));
	}
}
