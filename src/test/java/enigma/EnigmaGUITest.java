/*
 * Tests the Swing front end end-to-end: each test starts the application through Enigma.main with
 * no arguments, finds the main frame by its title and the file fields by the titled panels around
 * them, then sets text, clicks buttons and answers the modal dialogs that follow. Reads and writes
 * of Swing state go through onEdt, which runs a call on the event thread and waits for its result.
 * Clicks are queued with invokeLater so that a modal dialog they open cannot block the test
 * thread. waitFor polls for up to ten seconds, and closeWindows disposes every window after each
 * test.
 */
package enigma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window through its component tree and answers its modal dialogs.
 */
public class EnigmaGUITest {

    private static final String TITLE = "Enigma 0.11 - by Corvatis";
    /**
     * Standard option panes label their OK button with this look-and-feel string, so it is matched
     * instead of a fixed word; dialogs answered with the literal "Ok" use their own label.
     */
    private static final String OK = UIManager.getString("OptionPane.okButtonText");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JFrame frame;
    private JTextField inputField;
    private JTextField outputField;
    private JPasswordField passwordField;
    private AbstractButton okButton;

    @Before
    public void openWindow() throws Exception {
        // Queued rather than called, so main runs on the event thread and the test thread stays
        // free to poll for the frame.
        SwingUtilities.invokeLater(() -> Enigma.main(new String[0]));
        findFrame();
    }

    @After
    public void closeWindows() throws Exception {
        onEdt(() -> {
            // Dialogs are disposed as well as frames, so a dialog left open by a failed test is
            // not picked up by showingDialog in the next one.
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    /**
     * Waits for the window to show, failing on any dialog shown instead.
     */
    private void findFrame() throws Exception {
        frame = waitFor(() -> {
            // A dialog showing before the frame fails the test at once instead of after the
            // ten-second wait.
            assertNull("dialog at start", showingDialog());
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && TITLE.equals(f.getTitle())) {
                    return (JFrame) f;
                }
            }
            return null;
        });
        assertNotNull("window not shown", frame);
        // Both file fields are JTextFields, so the TitledBorder of their direct parent tells them
        // apart; for the password field the first JPasswordField found is taken.
        inputField = find(frame, JTextField.class, c -> inPanel(c, "Input File"));
        outputField = find(frame, JTextField.class, c -> inPanel(c, "Output File"));
        passwordField = find(frame, JPasswordField.class, c -> true);
        okButton = button(frame, "Do it!");
    }

    private static boolean inPanel(Component c, String title) {
        Container parent = c.getParent();
        // Only the immediate parent is checked, and its border title must match exactly.
        return parent instanceof JComponent && ((JComponent) parent).getBorder() instanceof TitledBorder
                && title.equals(((TitledBorder) ((JComponent) parent).getBorder()).getTitle());
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // The FutureTask lets invokeAndWait block until the call ends; get then returns its result
        // or rethrows its failure, wrapped in an ExecutionException, on the test thread.
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Depth-first in child order: a match is returned before its own children are searched,
        // and null means nothing in the tree passed.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Clicks later, so that a modal dialog it opens does not hold up the test.
     */
    private static void click(AbstractButton button) {
        assertNotNull(button);
        // A doClick that opens a modal dialog does not return until the dialog closes, which is
        // why it is not run through onEdt.
        SwingUtilities.invokeLater(button::doClick);
    }

    private void clickMenu(String text) throws Exception {
        // The item is looked up on the event thread but clicked later; click's assertNotNull fails
        // if no menu holds an item with that text.
        click(onEdt(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                // getMenuComponents yields only the items directly in each top-level menu, not
                // those inside submenus.
                for (Component item : frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                    if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                        return (JMenuItem) item;
                    }
                }
            }
            return null;
        }));
    }

    /**
     * Polls on the event thread until the probe gives a value, for ten seconds at most.
     */
    private static <T> T waitFor(Callable<T> probe) throws Exception {
        // After the deadline the last probe result is returned, which is null when nothing
        // appeared; callers assert on it.
        long end = System.currentTimeMillis() + 10000;
        T value;
        // The probe runs at least once, on the event thread, before the deadline is checked.
        while ((value = onEdt(probe)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return value;
    }

    private static JDialog showingDialog() {
        // Only windows currently showing count, so dialogs already hidden or disposed are skipped.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /**
     * Waits for a dialog to show and checks its title, unless that is {@code null}.
     */
    private static JDialog waitForDialog(String title) throws Exception {
        JDialog dialog = waitFor(EnigmaGUITest::showingDialog);
        // With a null title any dialog is accepted, as for the file chooser.
        assertNotNull("no dialog " + title, dialog);
        if (title != null) {
            assertEquals(title, dialog.getTitle());
        }
        return dialog;
    }

    /**
     * Waits for the dialog, returns its message and closes it with its button.
     */
    private static Object answer(String title, String buttonText) throws Exception {
        JDialog dialog = waitForDialog(title);
        // The message is read before the click, since the click closes the dialog.
        Object message = find(dialog, JOptionPane.class, p -> true).getMessage();
        click(button(dialog, buttonText));
        // Waiting until the dialog is hidden keeps the next waitForDialog from finding this same
        // dialog; returning the dialog only signals that it closed.
        waitFor(() -> dialog.isShowing() ? null : dialog);
        return message;
    }

    private void fill(String input, String output, String password, String mode) throws Exception {
        onEdt(() -> {
            inputField.setText(input);
            outputField.setText(output);
            passwordField.setText(password);
            // mode is the text of the Encrypt or Decrypt button; it is clicked directly because
            // choosing a mode opens no dialog in these tests.
            button(frame, mode).doClick();
            return null;
        });
    }

    private boolean okEnabled() throws Exception {
        return onEdt(okButton::isEnabled);
    }

    private String path(String name) {
        // Paths sit in the per-test temporary folder, so runs do not touch the working directory.
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void enigmaMainWithNoArgumentsOpensTheWindowWithBannerAndIcon() throws Exception {
        assertNotNull(frame.getIconImage());
        assertNotNull(find(frame, JLabel.class, l -> l.getIcon() != null));
        // Gives a dialog queued just after the frame appeared time to show before the check.
        Thread.sleep(200);
        assertNull(onEdt(EnigmaGUITest::showingDialog));
    }

    @Test
    public void encryptThenDecryptThroughTheWindowGivesBackTheSameBytes() throws Exception {
        byte[] plain = "first line\nsecond line\nthird line\n".getBytes(StandardCharsets.UTF_8);
        Files.write(tmp.newFile("plain.txt").toPath(), plain);

        fill(path("plain.txt"), path("cipher.bin"), "secret", "Encrypt");
        assertTrue(okEnabled());
        click(okButton);
        // Each run shows a Warning confirmed with Ok, then a Success! option pane whose message is
        // checked.
        answer("Warning", "Ok");
        assertEquals("Encrypt completed successful!", answer("Success!", OK));

        fill(path("cipher.bin"), path("back.txt"), "secret", "Decrypt");
        click(okButton);
        answer("Warning", "Ok");
        assertEquals("Decrypt completed successful!", answer("Success!", OK));
        assertArrayEquals(plain, Files.readAllBytes(new File(path("back.txt")).toPath()));

        // A different password must end in an Internal Error! dialog; its message is not checked.
        fill(path("cipher.bin"), path("wrong.txt"), "other", "Decrypt");
        click(okButton);
        answer("Warning", "Ok");
        answer("Internal Error!", OK);

        // The same path for input and output must be refused, leaving the file byte for byte as it
        // was.
        fill(path("plain.txt"), path("plain.txt"), "secret", "Encrypt");
        click(okButton);
        answer("Warning", "Ok");
        assertEquals("Input and output file are the same", answer("Internal Error!", OK));
        assertArrayEquals(plain, Files.readAllBytes(new File(path("plain.txt")).toPath()));
    }

    @Test
    public void doItIsEnabledOnlyWithReadableInputAndAMode() throws Exception {
        tmp.newFile("plain.txt");
        onEdt(() -> {
            inputField.setText(path("plain.txt"));
            outputField.setText(path("cipher.bin"));
            return null;
        });
        // With files filled in but no mode chosen, then cleared, Do it! must stay disabled.
        clickMenu("Clear Fields");
        assertFalse(okEnabled());
        // A nonexistent input file keeps the button disabled even with output, password and mode
        // set.
        fill(path("missing.txt"), path("cipher.bin"), "secret", "Encrypt");
        assertFalse(okEnabled());
        fill(path("plain.txt"), path("cipher.bin"), "secret", "Encrypt");
        assertTrue(okEnabled());
        click(okButton);
        // Cancelling the warning must stop the run before any output file is created.
        answer("Warning", "Cancel");
        assertFalse(new File(path("cipher.bin")).exists());
    }

    @Test
    public void browseFillsTheFieldFromAChooserInTheWorkingDirectory() throws Exception {
        File plain = tmp.newFile("plain.txt");
        fill("", path("cipher.bin"), "secret", "Encrypt");
        assertFalse(okEnabled());
        // There are two "..." buttons, so the one inside the Input File panel is picked.
        click(find(frame, AbstractButton.class, b -> "...".equals(b.getText()) && inPanel(b, "Input File")));
        JFileChooser chooser = find(waitForDialog(null), JFileChooser.class, c -> true);
        onEdt(() -> {
            // The chooser must open in the JVM's working directory; setSelectedFile and
            // approveSelection act like a user picking the file and confirming.
            assertEquals(new File(System.getProperty("user.dir")), chooser.getCurrentDirectory());
            chooser.setSelectedFile(plain);
            chooser.approveSelection();
            return null;
        });
        // Lets events queued by closing the chooser run before the field is read.
        Thread.sleep(200);
        assertEquals(plain.getPath(), onEdt(inputField::getText));
        assertTrue(okEnabled());
    }

    @Test
    public void passwordFieldRefusesNonAsciiAndShowPasswordUnmasksIt() throws Exception {
        onEdt(() -> {
            // The whole string is refused, not just its non-ASCII character, so the field stays
            // empty.
            passwordField.setText("pässword");
            assertEquals(0, passwordField.getPassword().length);
            // replaceSelection inserts text as typing would; plain ASCII is accepted.
            passwordField.replaceSelection("password");
            assertEquals("password", new String(passwordField.getPassword()));
            assertTrue(passwordField.echoCharIsSet());
            JCheckBox show = (JCheckBox) button(frame, "Show password");
            // Show password turns the echo character off and, on a second click, back on.
            show.doClick();
            assertFalse(passwordField.echoCharIsSet());
            show.doClick();
            assertTrue(passwordField.echoCharIsSet());
            return null;
        });
    }

    @Test
    public void clearFieldsEmptiesAllAndCloseAndExitCloseTheWindow() throws Exception {
        tmp.newFile("plain.txt");
        fill(path("plain.txt"), path("cipher.bin"), "secret", "Encrypt");
        assertTrue(okEnabled());
        clickMenu("Clear Fields");
        onEdt(() -> {
            assertEquals("", inputField.getText());
            assertEquals("", outputField.getText());
            assertEquals(0, passwordField.getPassword().length);
            assertFalse(button(frame, "Encrypt").isSelected());
            assertFalse(okButton.isEnabled());
            return null;
        });

        clickMenu("Close");
        // An empty call on the event thread returns only after events queued before it, including
        // the menu click, have run.
        onEdt(() -> null);
        assertFalse(frame.isDisplayable());

        // Opens a fresh window through EnigmaGUI.main so Exit can be tried; findFrame reassigns
        // all the field references.
        SwingUtilities.invokeLater(() -> EnigmaGUI.main(new String[0]));
        findFrame();
        click(button(frame, "Exit"));
        // As with Close, this lets the queued click run before the frame is checked.
        onEdt(() -> null);
        assertFalse(frame.isDisplayable());
    }

    @Test
    public void changelogShowsTheTextOfChangeLogTxt() throws Exception {
        // Read relative to the test's working directory and decoded as UTF-8; the text area must
        // match it exactly.
        String expected = new String(Files.readAllBytes(new File("ChangeLog.txt").toPath()), StandardCharsets.UTF_8);
        clickMenu("Changelog");
        JDialog dialog = waitForDialog("Change Log");
        assertEquals(expected, onEdt(() -> find(dialog, JTextArea.class, a -> true).getText()));
        answer("Change Log", "Ok");
    }
}
