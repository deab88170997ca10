/*
 * Drives the Swing messenger window against the server that ServerStub runs: incoming messages
 * open one chat tab per sender in arrival order, marked unread until the tab is selected; the
 * roster selection picks who the editor writes to; Enter or the send button sends, while
 * Ctrl+Enter only breaks the line; the smiles button fills the editor; and the history keeps its
 * newest line in view. Components are reached by walking the tree with find and taking the first
 * match by type, button text or editability. Swing state is read inside invokeAndWait on the event
 * thread, while waitFor polls for results that come over the network.
 */
package ua.ralleren.im.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.ralleren.im.mrjm.ServerStub.login;
import static ua.ralleren.im.mrjm.ServerStub.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ua.ralleren.im.Contact;
import ua.ralleren.im.Message;
import ua.ralleren.im.mrjm.MrimProtocol;

public class MessagerTest {

    /**
     * Matches the timestamp that starts each history line, such as "[09:41:07] ": the brackets are
     * escaped because they are regex metacharacters, and each field is two digits.
     */
    private static final String TIME = "\\[\\d\\d:\\d\\d:\\d\\d\\] ";

    @Test
    public void messagesFromOneAccountShareOneTabInOrder() throws Exception {
        MrimProtocol sam = new MrimProtocol();
        JTabbedPane tabs = find(new Messager(sam).getComponent(), JTabbedPane.class).get(0);
        login(sam, "sam@test");
        MrimProtocol tom = login(new MrimProtocol(), "tom@test");
        MrimProtocol una = login(new MrimProtocol(), "una@test");
        for (String text : new String[] {"one", "two"}) una.sendMessage(new Message(new Contact("sam@test"), text));
        // Waiting for "two" makes una's tab exist before tom sends, which puts una at index 0 and
        // tom at index 1.
        waitFor(() -> tabs.getTabCount() == 1 && pane(tabs.getComponentAt(0), false).getText().contains("two"));
        for (String text : new String[] {"Привет, это Том", "Второе сообщение"}) tom.sendMessage(new Message(new Contact("sam@test"), text));
        waitFor(() -> tabs.getTabCount() == 2 && pane(tabs.getComponentAt(1), false).getText().contains("Второе"));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("una@test", tabs.getTitleAt(0));
            assertTrue(pane(tabs.getComponentAt(0), false).getText().matches(TIME + "una@test: one\n" + TIME + "una@test: two\n"));
            assertEquals("Tom", tabs.getTitleAt(1));
            assertTrue(pane(tabs.getComponentAt(1), false).getText().matches(TIME + "Tom: Привет, это Том\n" + TIME + "Tom: Второе сообщение\n"));
            assertTrue(((ImageIcon) tabs.getIconAt(1)).getDescription().endsWith("Unread.png"));
            // setSelectedIndex fires the tab change listeners on this thread before it returns, so
            // the unread icon must already be gone.
            tabs.setSelectedIndex(1);
            assertNull(tabs.getIconAt(1));
        });
        sam.logout();
        tom.logout();
        una.logout();
    }

    @Test
    public void selectedContactGetsWhatTheEditorSends() throws Exception {
        List<Message> got = new Vector<Message>();
        MrimProtocol sam = new MrimProtocol();
        Messager messager = new Messager(sam);
        login(sam, "sam@test");
        MrimProtocol tom = new MrimProtocol();
        tom.addMessageListener(got::add);
        login(tom, "tom@test");
        SwingUtilities.invokeAndWait(() -> {
            // Selecting the first row of sam's roster is expected to open a chat tab for that
            // contact; the sends below reach tom, so that row is tom.
            find(messager.getComponent(), JTable.class).get(0).setRowSelectionInterval(0, 0);
            Component chat = find(messager.getComponent(), JTabbedPane.class).get(0).getComponentAt(0);
            JTextPane editor = pane(chat, true);
            editor.setText("hello");
            // pressEnter bypasses key bindings, so the newline that Ctrl+Enter leaves in the
            // editor must come from the editor's own key listener, which does not send.
            pressEnter(editor, KeyEvent.CTRL_MASK);
            assertEquals("hello\n", editor.getText());
            // The text goes out with its trailing newline, which is why the history below has two
            // newlines after "hello".
            button(chat, "Отравить").doClick();
            editor.setText("bye");
            pressEnter(editor, 0);
            assertEquals("", editor.getText());
            assertTrue(pane(chat, false).getText().matches(TIME + "Sam: hello\n\n" + TIME + "Sam: bye\n"));
        });
        waitFor(() -> got.size() == 2);
        assertEquals("sam@test", got.get(0).getSender().getAccount());
        assertEquals("hello\n", got.get(0).getText());
        assertEquals("bye", got.get(1).getText());
        sam.logout();
        tom.logout();
    }

    @Test
    public void smilesButtonPutsASmileyInTheEditor() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ChatWindow chat = new ChatWindow(new MrimProtocol(), new Contact("tom@test"), new Smiles());
            button(chat.getComponent(), "Смайлы").doClick();
            assertEquals(":)", pane(chat.getComponent(), true).getText());
        });
    }

    @Test
    public void newestMessageShowsAfterAClickInTheHistory() throws Exception {
        ChatWindow chat = new ChatWindow(new MrimProtocol(), new Contact("tom@test"));
        JTextPane history = pane(chat.getComponent(), false);
        SwingUtilities.invokeAndWait(() -> {
            // addNotify makes the panel displayable without a window, and setSize plus validate
            // lay it out, so the history's viewport has a real size.
            chat.getComponent().addNotify();
            chat.getComponent().setSize(300, 300);
            chat.getComponent().validate();
            chat.addMessage(new Message(chat.getContact(), "first"));
            // Moving the caret off the end acts like a click in the history; new messages must
            // still scroll the view to the bottom.
            history.setCaretPosition(1);
        });
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < 30; i++) chat.addMessage(new Message(chat.getContact(), "line " + i));
            chat.getComponent().validate();
            assertEquals(history.getHeight(), ((JViewport) history.getParent()).getViewRect().getMaxY(), 0);
        });
    }

    /**
     * Calls each key listener of the editor directly instead of dispatching the event, so no focus
     * or visible window is needed; only keyPressed is sent.
     */
    private static void pressEnter(JTextPane editor, int modifiers) {
        KeyEvent e = new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, modifiers, KeyEvent.VK_ENTER, '\n');
        for (KeyListener listener : editor.getKeyListeners()) listener.keyPressed(e);
    }

    private static JButton button(Component chat, String label) {
        return find(chat, JButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
    }

    /** The message editor, or with editable false the history. */
    private static JTextPane pane(Component chat, boolean editable) {
        return find(chat, JTextPane.class).stream().filter(p -> p.isEditable() == editable).findFirst().get();
    }

    /**
     * Searches depth first, visiting the root before its children and the children in
     * getComponents order, so get(0) is the outermost or earliest match.
     */
    static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if ( type.isInstance(c) ) found.add(type.cast(c));
        if ( c instanceof Container ) for (Component child : ((Container) c).getComponents()) found.addAll(find(child, type));
        return found;
    }

}
