/*
 * Runs the tool with no arguments by opening the EnigmaGUI window; with arguments it reads them as
 * password, input path, output path and method. It then derives a key with Crypter.generateKey and
 * streams the input file through Crypter.encrypt or Crypter.decrypt into the output file. Every
 * failed check calls printError, which ends the JVM, so each later step runs only once the earlier
 * checks have passed.
 */
package enigma;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

@Deprecated
public class Enigma {
	
	// =========================================================================
	// Enums
	// =========================================================================
	private enum InputFields {
		// order matches argument ordering
		Password, InFileName, OutFileName, Method,
	}

	// =========================================================================
	// Constants
	// =========================================================================
	public static final String	METHOD_ENCRYPT	= "encrypt";
	public static final String	METHOD_DECRYPT	= "decrypt";

	/**
	 * Built once in the static block from InputFields order, giving "Password InFileName
	 * OutFileName Method " on its second line, followed by the two accepted method words.
	 */
	public static final String	HELP_TEXT;
	static {
		String helpText = "Arguments are the following:\n";
		for (InputFields field : InputFields.values()) {
			helpText += field + " ";
		}
		helpText += "\n";
		helpText += "Method is \"" + Enigma.METHOD_ENCRYPT + "\""
				+ " or " + "\"" + Enigma.METHOD_DECRYPT + "\"" + ".";
		HELP_TEXT = helpText;
	}

	// =========================================================================
	// Main
	// =========================================================================
	public static void main(String[] args) {
		if (args.length == 0){
			mainGUI();
		}else{
			mainCommandline(args);	
		}		
	}

	private static void mainGUI() {
		printStatus("[GUI-mode]");
		new EnigmaGUI().setVisible(true);
	}

	private static void mainCommandline(String[] args) {
		printStatus("[Commandline-mode]");
		// printError exits, so a call with three arguments stops here instead of failing on the
		// array reads below.
		if (args.length != InputFields.values().length) {
			printError("Incorrect number of arguments");
		}

		// Argument positions come from enum ordinals: Password 0, InFileName 1, OutFileName 2,
		// Method 3.
		String password = args[InputFields.Password.ordinal()];
		String inFileName = args[InputFields.InFileName.ordinal()];
		String outFileName = args[InputFields.OutFileName.ordinal()];

		String method = args[InputFields.Method.ordinal()];
		// check method input correct
		if (!method.equals(METHOD_ENCRYPT) && !method.equals(METHOD_DECRYPT)) {
			printError("Unidentified Method");
		}

		System.out.println(inFileName + " => " + outFileName);		
		
		// check that inFile is readable
		File inFile = new File(inFileName);
		if (!inFile.canRead()) {
			printError("Can't read input file");
		}

		// check that outfile can be written to
		File outFile = new File(outFileName);
		// The file is created first because canWrite below is false for a path that does not
		// exist.
		if (!outFile.exists()) {
			printStatus("Output file did not exist, creating new...");
			try {
				outFile.createNewFile();
				printStatus("Successfully created new Output file.");
			} catch (IOException ex1) {
				printError("Couldn't create Output file");
			}
		}
		if (!outFile.canWrite()) {
			printError("Can't write to Output file");
		}

		// ---------------------------------------------------------
		// Input Arguments: GOOD
		// ---------------------------------------------------------
		try {
			// 1. create key
			SecretKey key = Crypter.generateKey(password.toCharArray());

			InputStream inStream = new FileInputStream(inFile);
			// writing opens the output empty, so the same file would lose its input
			if (Files.isSameFile(inFile.toPath(), outFile.toPath())) {
				printError("Input and output file are the same");
			}
			OutputStream outStream = new FileOutputStream(outFile);

			// 3. encrypt/decrypt
			if (method.equals(METHOD_ENCRYPT)) { // ENCRYPT
				Crypter.encrypt(inStream, outStream, key);
				printStatus("Encryption completed");
			}
			if (method.equals(METHOD_DECRYPT)) { // DECRYPT
				Crypter.decrypt(inStream, outStream, key);
				printStatus("Decryption completed");
			}

			// Crypter flushes the output but does not close either stream, so the file handles are
			// released here.
			inStream.close();
			outStream.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			printError("Unexpected io error: \n" + e.getMessage());
		} catch (GeneralSecurityException e2) {
			e2.printStackTrace();
			printError("Unexpected encryption/decryption error: \n"
					+ e2.getMessage());
		}
	}

	// =========================================================================
	// Helper Methods
	// =========================================================================
	public static void printHelpText() {
		System.out.println("Arguments are the following:");
		for (InputFields field : InputFields.values()) {
			System.out.print(field + " ");
		}
		System.out.println("Method is \"encrypt\" or \"decrypt\".");
	}

	/**
	 * Never returns normally: System.exit(-1) ends the process, and the argument checks above
	 * depend on that to stop.
	 */
	public static void printError(String msg) {
		System.out.println("Error: " + msg);
		System.out.println("------------------------------------");
		System.out.println(HELP_TEXT);
		System.out.println("------------------------------------");
		System.exit(-1);
	}

	public static void printStatus(String msg) {
		System.out.println(msg);
	}

	/**
	 * Each byte is printed as a signed decimal with no separator, so {1, -2, 3} prints "1-23".
	 */
	public static void printBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			System.out.print(bytes[i]);
		}
		System.out.println("");
	}
}
