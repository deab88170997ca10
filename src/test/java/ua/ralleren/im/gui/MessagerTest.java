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
import javax.swing.SwingUtilities;

import org.junit.Test;

import ua.ralleren.im.Contact;
import ua.ralleren.im.Message;
import ua.ralleren.im.mrjm.MrimProtocol;

public class MessagerTest {

    private static final String TIME = "\\[\\d\\d:\\d\\d:\\d\\d\\] ";

    @Test
    public void messagesFromOneAccountShareOneTabInOrder() throws Exception {
        MrimProtocol sam = login("sam@test");
        MrimProtocol tom = login("tom@test");
        MrimProtocol una = login("una@test");
        JTabbedPane tabs = find(new Messager(sam).getComponent(), JTabbedPane.class).get(0);
        for (String text : new String[] {"one", "two"}) una.sendMessage(new Message(new Contact("sam@test"), text));
        waitFor(() -> tabs.getTabCount() == 1 && history(tabs.getComponentAt(0)).getText().contains("two"));
        for (String text : new String[] {"Привет, это Том", "Второе сообщение"}) tom.sendMessage(new Message(new Contact("sam@test"), text));
        waitFor(() -> tabs.getTabCount() == 2 && history(tabs.getComponentAt(1)).getText().contains("Второе"));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("una@test", tabs.getTitleAt(0));
            assertTrue(history(tabs.getComponentAt(0)).getText().matches(TIME + "una@test: one\n" + TIME + "una@test: two\n"));
            assertEquals("Tom", tabs.getTitleAt(1));
            assertTrue(history(tabs.getComponentAt(1)).getText().matches(TIME + "Tom: Привет, это Том\n" + TIME + "Tom: Второе сообщение\n"));
            assertTrue(((ImageIcon) tabs.getIconAt(1)).getDescription().endsWith("Unread.png"));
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
        MrimProtocol sam = login("sam@test");
        MrimProtocol tom = login("tom@test", got::add);
        Messager messager = new Messager(sam);
        SwingUtilities.invokeAndWait(() -> {
            find(messager.getComponent(), JTable.class).get(0).setRowSelectionInterval(0, 0);
            Component chat = find(messager.getComponent(), JTabbedPane.class).get(0).getComponentAt(0);
            JTextPane editor = find(chat, JTextPane.class).stream().filter(JTextPane::isEditable).findFirst().get();
            editor.setText("hello");
            pressEnter(editor, KeyEvent.CTRL_MASK);
            assertEquals("hello\n", editor.getText());
            button(chat, "Отравить").doClick();
            editor.setText("bye");
            pressEnter(editor, 0);
            assertEquals("", editor.getText());
            assertTrue(history(chat).getText().matches(TIME + "Sam: hello\n\n" + TIME + "Sam: bye\n"));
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
            assertEquals(":)", find(chat.getComponent(), JTextPane.class).stream().filter(JTextPane::isEditable).findFirst().get().getText());
        });
    }

    private static void pressEnter(JTextPane editor, int modifiers) {
        KeyEvent e = new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, modifiers, KeyEvent.VK_ENTER, '\n');
        for (KeyListener listener : editor.getKeyListeners()) listener.keyPressed(e);
    }

    private static JButton button(Component chat, String label) {
        return find(chat, JButton.class).stream().filter(b -> label.equals(b.getText())).findFirst().get();
    }

    private static JTextPane history(Component chat) {
        return find(chat, JTextPane.class).stream().filter(p -> !p.isEditable()).findFirst().get();
    }

    static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if ( type.isInstance(c) ) found.add(type.cast(c));
        if ( c instanceof Container ) for (Component child : ((Container) c).getComponents()) found.addAll(find(child, type));
        return found;
    }

}
