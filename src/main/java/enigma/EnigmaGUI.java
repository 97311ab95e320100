/*
 * Builds a Swing window that encrypts or decrypts one file into another using a key made from a
 * typed password. Path fields, browse buttons and mode radios update shared state (the field texts
 * and activeMode), then call validate. validate enables the run button only when the input file is
 * readable, the output path is writable or absent, and a mode other than None is chosen. The run
 * button asks for confirmation, then crypt derives the key through Crypter, opens both files as
 * streams and passes them to Crypter.encrypt or Crypter.decrypt. Failures in these steps are
 * printed and shown as error dialogs instead of propagating.
 */
package enigma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The class owns the frame and every control; the listeners are inner classes so they can read the
 * fields and activeMode directly, while the GUI is built once in the constructor and shown through
 * setVisible.
 */
public class EnigmaGUI {

    // Text constants
    private static final String AUTHOR_NAME = "Corvatis";
    private static final String PROGRAM_NAME = "Enigma";
    private static final String VERSION_STRING = "0.11";
    /**
     * Shared by every PasswordDocument through isAscii; canEncode reports whether the whole string
     * maps to US-ASCII, so a single non-ASCII character fails the check.
     */
    private static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
    /**
     * Column count for both path fields; it sets their preferred width before pack and does not
     * limit the length of a path.
     */
    private static final int FILENAME_LENGTH = 16;

    // GUI string constants
    private static final String OK_TEXT = "Do it!";
    private static final String EXIT_TEXT = "Exit";
    private static final String BROWSE_TEXT = "...";
    private static final String PASSWORD_TEXT = "Password";
    private static final String INPUT_TEXT = "Input File";
    private static final String OUTPUT_TEXT = "Output File";
    private static final String ENCRYPT_TEXT = "Encrypt";
    private static final String DECRYPT_TEXT = "Decrypt";
    private static final String MODE_TEXT = "Mode";

    /**
     * Each command string identifies which control fired, since several controls share a listener
     * class that dispatches by comparing getActionCommand with these constants.
     */
    private static final String INPUT_BROWSE_COMMAND = "INPUT_BROWSE_COMMAND";
    private static final String OUTPUT_BROWSE_COMMAND = "OUTPUT_BROWSE_COMMAND";
    private static final String MENU_CLEAR_COMMAND = "MENU_CLEAR_COMMAND";
    private static final String MENU_CLOSE_COMMAND = "MENU_CLOSE_COMMAND";
    private static final String MENU_ABOUT_COMMAND = "MENU_ABOUT_COMMAND";
    private static final String MENU_HELP_COMMAND = "MENU_HELP_COMMAND";
    private static final String MENU_CHANGELOG_COMMAND = "MENU_CHANGELOG_COMMAND";

    // Help and info
    private static final String HELP_TEXT
            = "Select a Input File to either encrypt or decrypt to a new Output File.\n"
            + "\n"
            + "- Be sure to use a strong password that you can remember!\n"
            + "- Always test decryption before deleting the original!";
    private static final String ABOUT_TEXT
            = PROGRAM_NAME + " version " + VERSION_STRING + "\n"
            + "The Easy Encryption Tool\n"
            + "\n"
            + "This program was created as a hobby project by " + AUTHOR_NAME + "\n"
            + "\n"
            + "If you find this program useful or have question,\n"
            + "feel free to send me an email at " + AUTHOR_NAME + "@mail.example";

    // Images
    private static final String BANNER_IMG_PATH = "/graphics/EnigmaLogoScaled01.png";
    private static final String ICON_IMG_PATH = "/graphics/EnigmaIconSimpleEScaled04.png";

    // GUI objects
    private final JPasswordField passwordField;
    private final JTextField inputField;
    private final JButton inputBrowse;
    private final JFormattedTextField outputField;
    private final JButton outputBrowse;
    private final JCheckBox passwordHider;

    /**
     * Encrypt and Decrypt select the Crypter call in crypt, while None keeps the run button
     * disabled through isValid. The radios and ModeListener both use name(), so the two sides stay
     * matched, and the constant's text also appears in the confirmation and success messages.
     */
    private enum CRYPT_MODE {

        Encrypt,
        Decrypt,
        None;
    };

    /**
     * Starts as None to match the preselected hidden radio, so the run button stays disabled until
     * a mode is picked.
     */
    private CRYPT_MODE activeMode = CRYPT_MODE.None;

    private final JButton okButton;
    private final JFileChooser fileChooser;
    private final JFrame frame;

    private final JRadioButton encryptRadio;
    private final JRadioButton decryptRadio;
    /**
     * Never added to modePanel; a ButtonGroup cannot be left with nothing selected, so this
     * invisible button stands for no mode and is what clearFields selects to reset the radios.
     */
    private final JRadioButton noModeRadio;

    /**
     * Initiates the GUI.
     */
    public EnigmaGUI() {

        // Use the system look and feel if available.
        try {
            // Must run before any component is created, because components take their UI delegates
            // from the look and feel active when they are constructed.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // Fall back to the default look
        }

        // Open files in working directory
        fileChooser = new JFileChooser(new File(System.getProperty("user.dir")));

        // Frame
        frame = new JFrame(PROGRAM_NAME + " " + VERSION_STRING + " - by " + AUTHOR_NAME);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        // A leading slash makes getResource resolve from the classpath root; a missing image only
        // produces an error dialog and the window still builds without the icon.
        URL iconUrl = this.getClass().getResource(ICON_IMG_PATH);
        if (iconUrl != null) {
            ImageIcon img = new ImageIcon(iconUrl);
            frame.setIconImage(img.getImage());
        } else {
            showError("Could not find Image: " + ICON_IMG_PATH);
        }

        // Menubar
        addMenuBar();

        // Main panel
        JPanel mainPanel = new JPanel();

        JPanel inputPanel = new JPanel();
        // Each panel gets its own ButtonListener, but every instance behaves the same and
        // dispatches only on the action command.
        ButtonListener inputListener = new ButtonListener();
        inputField = new JTextField();
        inputField.setColumns(FILENAME_LENGTH);
        // Any typing, pasting or setText in the path field calls validate, so the run button
        // follows the field text; okButton is assigned further down, but no edit happens before it
        // exists.
        inputField.getDocument().addDocumentListener(new FieldListener());
        inputBrowse = new JButton(BROWSE_TEXT);
        inputBrowse.setActionCommand(INPUT_BROWSE_COMMAND);
        inputBrowse.addActionListener(inputListener);
        inputPanel.setLayout(new BorderLayout());
        inputPanel.setBorder(new TitledBorder(INPUT_TEXT));
        inputPanel.add(inputField, BorderLayout.CENTER);
        inputPanel.add(inputBrowse, BorderLayout.EAST);

        JPanel outputPanel = new JPanel();
        ButtonListener outputListener = new ButtonListener();
        // No formatter is set here, so the output field is read through getText exactly like the
        // input field.
        outputField = new JFormattedTextField();
        outputField.setColumns(FILENAME_LENGTH);
        outputField.getDocument().addDocumentListener(new FieldListener());
        outputBrowse = new JButton(BROWSE_TEXT);
        outputBrowse.setActionCommand(OUTPUT_BROWSE_COMMAND);
        outputBrowse.addActionListener(outputListener);
        outputPanel.setLayout(new BorderLayout());
        outputPanel.setBorder(new TitledBorder(OUTPUT_TEXT));
        outputPanel.add(outputField, BorderLayout.CENTER);
        outputPanel.add(outputBrowse, BorderLayout.EAST);

        JPanel modePanel = new JPanel();
        ButtonGroup group = new ButtonGroup();
        ModeListener modeListener = new ModeListener();
        encryptRadio = new JRadioButton(ENCRYPT_TEXT);
        // The mode name becomes the action command, which ModeListener compares with the
        // CRYPT_MODE names to update activeMode.
        encryptRadio.setActionCommand(CRYPT_MODE.Encrypt.name());
        encryptRadio.addActionListener(modeListener);
        decryptRadio = new JRadioButton(DECRYPT_TEXT);
        decryptRadio.setActionCommand(CRYPT_MODE.Decrypt.name());
        decryptRadio.addActionListener(modeListener);
        noModeRadio = new JRadioButton("No Mode Selected");
        noModeRadio.setActionCommand(CRYPT_MODE.None.name());
        noModeRadio.addActionListener(modeListener);
        group.add(encryptRadio);
        group.add(decryptRadio);
        group.add(noModeRadio);
        // Selecting a button in code fires no ActionEvent, so activeMode keeps its initial None
        // without ModeListener running.
        noModeRadio.setSelected(true);
        modePanel.setBorder(new TitledBorder(MODE_TEXT));
        modePanel.add(encryptRadio);
        modePanel.add(decryptRadio);

        JPanel passwordPanel = new JPanel();
        passwordField = new JPasswordField();
        // The custom document rejects any insert that is not pure ASCII; setColumns only sizes the
        // field.
        passwordField.setDocument(new PasswordDocument(passwordField));
        passwordField.setColumns(10);
        // Needs passwordField assigned already; passwordHider does not exist yet, which is fine
        // because setHidePassword only touches the field.
        setHidePassword(true);
        passwordHider = new JCheckBox("Show password", false);
        passwordHider.addActionListener(new PasswordHiderListener());
        passwordPanel.setLayout(new BorderLayout());
        passwordPanel.setBorder(new TitledBorder(PASSWORD_TEXT));
        passwordPanel.add(passwordField, BorderLayout.CENTER);
        passwordPanel.add(passwordHider, BorderLayout.SOUTH);

        // Panels stack top to bottom in the order they are added: input, output, password, mode.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(inputPanel);
        mainPanel.add(outputPanel);
        mainPanel.add(passwordPanel);
        mainPanel.add(modePanel);

        // Button panel
        JPanel buttonPanel = new JPanel();
        ButtonListener buttonListener = new ButtonListener();
        okButton = new JButton(OK_TEXT);
        // Stays disabled until validate finds usable paths and a mode; the label string doubles as
        // the action command that ButtonListener matches against OK_TEXT.
        okButton.setEnabled(false);
        okButton.setActionCommand(OK_TEXT);
        okButton.addActionListener(buttonListener);
        JButton exitButton = new JButton(EXIT_TEXT);
        exitButton.setActionCommand(EXIT_TEXT);
        exitButton.addActionListener(buttonListener);
        buttonPanel.add(okButton);
        buttonPanel.add(exitButton);

        // Banner
        JPanel bannerPanel = new JPanel();
        bannerPanel.setBackground(Color.WHITE);
        URL bannerUrl = this.getClass().getResource(BANNER_IMG_PATH);
        if (bannerUrl != null) {
            ImageIcon bannerIcon = new ImageIcon(bannerUrl);
            bannerPanel.add(new JLabel(bannerIcon));
        } else {
            showError("Could not find Image: " + BANNER_IMG_PATH);
        }

        // Add components to frame
        frame.setLayout(new BorderLayout());
        frame.add(bannerPanel, BorderLayout.NORTH);
        frame.add(mainPanel, BorderLayout.CENTER);
        frame.add(buttonPanel, BorderLayout.SOUTH);

        // Pack and center
        frame.pack();
        // Passing null centers the frame on the screen; pack must come first so the size used for
        // centering is final.
        frame.setLocationRelativeTo(null);
        Dimension frameSize = frame.getSize();
        // Sets a width floor of 384 pixels and takes the height from the packed layout, so the
        // floor never changes the window vertically.
        frame.setMinimumSize(new Dimension(384, frameSize.height));
    }

    /**
     * Adds the menu bar to the frame.
     */
    private void addMenuBar() {

        // Every item gets its own SimpleMenuListener instance; what happens depends only on each
        // item's action command.
        JMenuBar bar = new JMenuBar();
        JMenu programMenu = new JMenu("Program");
        JMenuItem clearItem = new JMenuItem("Clear Fields");
        clearItem.setActionCommand(MENU_CLEAR_COMMAND);
        clearItem.addActionListener(new SimpleMenuListener());
        JMenuItem closeItem = new JMenuItem("Close");
        closeItem.setActionCommand(MENU_CLOSE_COMMAND);
        closeItem.addActionListener(new SimpleMenuListener());
        programMenu.add(clearItem);
        programMenu.add(closeItem);
        JMenu infoMenu = new JMenu("Information");
        JMenuItem helpItem = new JMenuItem("Help");
        helpItem.setActionCommand(MENU_HELP_COMMAND);
        helpItem.addActionListener(new SimpleMenuListener());
        JMenuItem changelogItem = new JMenuItem("Changelog");
        changelogItem.setActionCommand(MENU_CHANGELOG_COMMAND);
        changelogItem.addActionListener(new SimpleMenuListener());
        JMenuItem aboutItem = new JMenuItem("About");
        aboutItem.setActionCommand(MENU_ABOUT_COMMAND);
        aboutItem.addActionListener(new SimpleMenuListener());
        infoMenu.add(helpItem);
        infoMenu.add(changelogItem);
        infoMenu.add(aboutItem);
        bar.add(programMenu);
        bar.add(infoMenu);
        frame.setJMenuBar(bar);
    }

    private void showChangeLog() {

        new JDialog(frame, "Changelog");

        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        // .append() the contents of the logfile
        FileReader reader = null;
        try {
            reader = new FileReader("ChangeLog.txt");
            int charsRead;
            char tmpBuffer[] = new char[128];
            while ((charsRead = reader.read(tmpBuffer)) != -1) {
                textArea.append(new String(tmpBuffer, 0, charsRead));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(e);
            textArea.append("\nAn error occurred...\n");
        } finally {
            // Closing is attempted even after a failed read; an error while closing is ignored so
            // it cannot replace the first error.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex1) {
            }
        }

        // The dialog buttons
        Object[] dialogOptions = {"Ok"};

        // Dialog stuff
        Object[] dialogMessage = new Object[2];
        dialogMessage[0] = "Change Log";

        // Scroll setup
        textArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(352, 128));

        dialogMessage[1] = scrollPane;  // Here goes the scrolled text

        // The one-element options array replaces the standard buttons, so only Ok appears; the
        // call blocks until the dialog closes.
        JOptionPane.showOptionDialog(frame, dialogMessage, "Change Log",
                JOptionPane.OK_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null, dialogOptions, dialogOptions[0]);

    }

    /**
     * Changes visibility of this GUI.
     *
     * @param visible {@code true} to make visible, {@code false} to make
     * invisible.
     */
    public void setVisible(boolean visible) {
        // Showing the frame is separate from construction, so a caller builds the window first and
        // displays it afterwards, as main does.
        frame.setVisible(visible);
    }

    /**
     * Returns a target of the input text field.
     *
     * @return a newly instantiated target.
     */
    public TextTarget getInputTarget() {
        // Builds a fresh TextFile from the current text on every call, so each result reflects the
        // latest edits to the field.
        return new TextFile(new File(inputField.getText()));
    }

    /**
     * Returns a target of the output text field.
     *
     * @return a newly instantiated target.
     */
    public TextTarget getOutputTarget() {
        return new TextFile(new File(outputField.getText()));
    }

    /**
     * Checks if the input and output targets are usable and a mode is selected.
     *
     * @return {@code true} if everything is ready, {@code false} if not.
     */
    private boolean isValid() {
        // Checks stop at the first failure; for example, a readable input and a new output name
        // pass the first two checks but still return false while activeMode is None.
        TextTarget inputTarget = getInputTarget();
        if (!inputTarget.canInput()) {
            return false;
        }
        TextTarget outputTarget = getOutputTarget();
        if (!outputTarget.canOutput()) {
            return false;
        }
        if (activeMode == CRYPT_MODE.None) {
            return false;
        }
        return true;
    }

    /**
     * Validates the current status of input fields.
     */
    private void validate() {
        // Runs after a browse, a mode change, a clear or any edit of a path field.
        okButton.setEnabled(isValid());
    }

    /**
     * Change whether password input should be hidden or not.
     *
     * @param hide true to hide, false to show
     */
    private void setHidePassword(boolean hide) {
        if (hide) {
            // The asterisk masks every typed character.
            passwordField.setEchoChar('*');
        } else {
            // An echo character of 0 makes JPasswordField display the typed text as is, which is
            // how the Show password checkbox reveals it.
            passwordField.setEchoChar((char) 0);
        }
    }

    /**
     * Encrypts, decrypts, whatever.
     */
    private void crypt() {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {

            // Access the entered password
            char[] password = passwordField.getPassword();

            // Generate the key from the password
            SecretKey secretKey = Crypter.generateKey(password);

            // Get input and output files
            File inputFile = new File(inputField.getText());
            File outputFile = new File(outputField.getText());

            // If target does not exist, then create it
            if (!outputFile.exists()) {
                // Destination file does not exist, create new file
                outputFile.createNewFile();
            }

            // Create streams
            inputStream = new FileInputStream(inputFile);
            // Opening the output empties it, so the same file would lose its input
            if (Files.isSameFile(inputFile.toPath(), outputFile.toPath())) {
                throw new IOException("Input and output file are the same");
            }
            outputStream = new FileOutputStream(outputFile);

            // At most one of the two branches runs; isValid keeps the run button disabled while
            // the mode is None.
            if (activeMode == CRYPT_MODE.Encrypt) {
                Crypter.encrypt(inputStream, outputStream, secretKey);
            }
            if (activeMode == CRYPT_MODE.Decrypt) {
                Crypter.decrypt(inputStream, outputStream, secretKey);
            }

            // Show a nice notification of completion
            String msg = activeMode + " completed successful!";
            JOptionPane.showMessageDialog(frame, msg, "Success!", JOptionPane.INFORMATION_MESSAGE);

        } catch (GeneralSecurityException ex) {
            ex.printStackTrace();
            showError(ex);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            showError(ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            showError(ex);
        } finally {
            // Close file streams
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Pops up a simple error message.
     *
     * @param ex the exception
     */
    private void showError(Exception ex) {
        // Shows only getMessage; the callers print the stack trace to the console separately.
        showError(ex.getMessage());
    }

    /**
     * Pops up a simple error message.
     *
     * @param msg the error message
     */
    private void showError(String msg) {
        // The frame as owner places the dialog over the window; missing images and failed
        // operations all use this same title.
        JOptionPane.showMessageDialog(frame, msg, "Internal Error!", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Clears all input fields etc.
     */
    private void clearFields() {
        // Clearing the path fields already fires FieldListener, but the final validate is still
        // needed because activeMode is reset after those edits.
        passwordField.setText("");
        inputField.setText("");
        outputField.setText("");
        // setSelected fires no ActionEvent, so activeMode is set by hand on the next line.
        noModeRadio.setSelected(true);
        activeMode = CRYPT_MODE.None;
        validate();
    }

    /**
     * Listener for the hide password functionality.
     */
    private class PasswordHiderListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The checkbox means show, so hiding is its inverse: checked shows plain text,
            // unchecked masks it.
            setHidePassword(!passwordHider.isSelected());
        }
    }

    /**
     * Listen for simple menu items.
     */
    private class SimpleMenuListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Each command is tested on its own; one event matches at most one constant because
            // all the strings differ.
            String command = ae.getActionCommand();
            if (MENU_CLEAR_COMMAND.equals(command)) {
                clearFields();
            }
            if (MENU_CLOSE_COMMAND.equals(command)) {
                // Disposes the frame rather than calling System.exit, the same as the Exit button.
                frame.dispose();
            }
            if (MENU_HELP_COMMAND.equals(command)) {
                JOptionPane.showMessageDialog(frame, HELP_TEXT, "Help", JOptionPane.INFORMATION_MESSAGE);
            }
            if (MENU_CHANGELOG_COMMAND.equals(command)) {
                showChangeLog();
            }
            if (MENU_ABOUT_COMMAND.equals(command)) {
                JOptionPane.showMessageDialog(frame, ABOUT_TEXT, "Help", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Closes a dialog on the close command.
     */
    private static class DialogListener implements ActionListener {

        /**
         * The dialog this listener closes, fixed at construction.
         */
        private final JDialog dialog;

        public DialogListener(JDialog d) {
            this.dialog = d;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            String command = ae.getActionCommand();
            // Only the "DialogClose" command closes the dialog; every other command is ignored.
            if ("DialogClose".equals(command)) {
                dialog.dispose();
            }
        }
    }

    /**
     * Listen for button actions.
     */
    private class ButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {

            String command = ae.getActionCommand();

            if (OK_TEXT.equals(command)) {
                // Show warning before doing anything
                String[] buttonContent = {"Ok", "Cancel"};
                // A null parent centers the confirmation on the screen instead of over the frame;
                // the message shows each target's toString, for example "File: notes.txt".
                int selection = JOptionPane.showOptionDialog(null,
                        "You are about to " + activeMode.toString().toLowerCase() + " the file:\n"
                        + getInputTarget() + "\n"
                        + "and store it in a new file:\n" + getOutputTarget() + "\n"
                        + "\n"
                        + "- Always test decryption before deleting the original!\n"
                        + "\n"
                        + "Click " + buttonContent[0] + " to confirm.", "Warning",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, buttonContent, buttonContent[0]);
                // showOptionDialog returns the index of the chosen option, so 0 is Ok; Cancel
                // gives 1 and closing the dialog gives -1, and both skip crypt.
                if (selection == 0) {
                    crypt();
                }
            }
            if (EXIT_TEXT.equals(command)) {
                frame.dispose();
            }

            if (INPUT_BROWSE_COMMAND.equals(command)) {
                // Only an approved choice changes the field, so cancelling keeps the previous
                // path; setText already triggers FieldListener, so this validate is a second
                // check.
                int modalResult = fileChooser.showOpenDialog(frame);
                if (modalResult == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    String path = selectedFile.getPath();
                    inputField.setText(path);
                    validate();
                }
            }
            if (OUTPUT_BROWSE_COMMAND.equals(command)) {
                // The save dialog lets the user name a file that does not exist yet, which
                // TextFile.canOutput accepts.
                int modalResult = fileChooser.showSaveDialog(frame);
                if (modalResult == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    String path = selectedFile.getPath();
                    outputField.setText(path);
                    validate();
                }
            }

        }
    }

    /**
     * Listen for mode button changes.
     */
    private class ModeListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {

            String command = ae.getActionCommand();
            // Each visible radio stores its mode and revalidates, since the mode is one of the
            // three conditions for enabling the run button.
            if (CRYPT_MODE.Encrypt.name().equals(command)) {
                activeMode = CRYPT_MODE.Encrypt;
                validate();
            }
            if (CRYPT_MODE.Decrypt.name().equals(command)) {
                activeMode = CRYPT_MODE.Decrypt;
                validate();
            }
            if (CRYPT_MODE.None.name().equals(command)) {
                activeMode = CRYPT_MODE.None;
                validate();
            }
        }
    }

    /**
     * Listen for edits of the path fields.
     */
    private class FieldListener implements DocumentListener {

        @Override
        public void insertUpdate(DocumentEvent de) {
            // Every document change, whether an insert, a removal or an attribute change, reruns
            // the full check, including file-system lookups on both paths.
            validate();
        }

        @Override
        public void removeUpdate(DocumentEvent de) {
            validate();
        }

        @Override
        public void changedUpdate(DocumentEvent de) {
            validate();
        }
    }

    /**
     * Checks if a {@code String} only contains ASCII characters.
     *
     * @param s the {@code String} to check.
     * @return {@code true} if the string can be fully encoded in ASCII,
     * {@code false} if it cannot.
     */
    private static boolean isAscii(String s) {
        // The shared encoder checks the whole string in one call.
        return asciiEncoder.canEncode(s);
    }

    /**
     * This document makes sure that the {@code passwordField} only gets ASCII characters.
     */
    private static class PasswordDocument extends PlainDocument {

        private final Component owner;

        public PasswordDocument(Component owner) {
            this.owner = owner;
        }

        @Override
        public void insertString(int off, String str, AttributeSet a) throws BadLocationException {
            // A null insert is dropped without any feedback.
            if (str == null) {
                return;
            }
            // The check covers the whole inserted text, so pasting "abcé" inserts nothing rather
            // than "abc".
            if (!isAscii(str)) {
                // The current look and feel supplies the feedback, a beep by default, and the
                // document stays unchanged.
                UIManager.getLookAndFeel().provideErrorFeedback(owner);
                return;
            }
            super.insertString(off, str, a);
        }
    }

    /**
     * Main runnable.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // Builds the frame on the calling thread and then shows it.
        new EnigmaGUI().setVisible(true);
    }

    /**
     * Wraps a java.io.File as a TextTarget so isValid can test paths without opening them;
     * toString supplies the text shown in the confirmation dialog.
     */
    private static class TextFile implements TextTarget {

        private File f;

        public TextFile(File f) {
            this.f = f;
        }

        @Override
        public boolean canOutput() {
            // A path that does not exist yet counts as usable because crypt creates it, while an
            // existing file must be writable; for example, a new name "out.bin" passes and an
            // existing read-only file fails.
            return f.canWrite() || !f.exists();
        }

        @Override
        public boolean canInput() {
            // canRead is false for a file that does not exist, so a mistyped input path keeps the
            // run button disabled.
            return f.canRead();
        }

        @Override
        public String toString() {
            return "File: " + f.toString();
        }
    }

    /**
     * Represents a target of text.
     */
    public static interface TextTarget {

        /**
         * Check if the target is valid for output operations.
         *
         * @return {@code true} if the target is valid for writing, {@code false} if not.
         */
        public boolean canOutput();

        /**
         * Check if the target is valid for input operations.
         *
         * @return {@code true} if the target is valid for reading, {@code false} if not.
         */
        public boolean canInput();
    }

}
