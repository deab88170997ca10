/*
 * One conversation pane: a read-only history above an editor and its buttons, split vertically.
 * Sending, by button or Enter, passes the editor text to the Protocol and echoes it into the
 * history through addMessage, which Messager also calls for incoming messages. Both text panes are
 * created inside setupUI, so the styles can only be added after it. Closing removes the pane from
 * its parent but keeps the object, so its history survives and Messager can add it again.
 */
package ua.ralleren.im.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import ua.ralleren.im.Contact;
import ua.ralleren.im.Message;
import ua.ralleren.im.Protocol;
import ua.ralleren.util.GuiUtils;
import ua.ralleren.util.gui.Button;

public class ChatWindow {

    private Protocol protocol;
    private Contact contact;
    private Contact self;
    private Smiles smiles;
    private JTextPane area;
    private JTextPane msg;
    private JComponent component;
    private static final int GAP = 2;
    private Style out;
    private Style in;

    public ChatWindow(Protocol protocol, Contact contact) {
        this(protocol, contact, null);
    }

    /**
     * smiles must be set before setupUI, which decides from it whether to build the smile button;
     * self comes from the protocol and is what addMessage compares senders with.
     */
    public ChatWindow(Protocol protocol, Contact contact, Smiles smiles) {
        this.protocol = protocol;
        this.contact = contact;
        this.smiles = smiles;
        this.self = protocol.getSelfContact();
        this.component = setupUI();
        this.setupStyles();
    }

    /**
     * Incoming senders get the green bold style and our own lines the blue one.
     */
    private void setupStyles() {
        StyledDocument doc = area.getStyledDocument();
        in = doc.addStyle("in", null);
        StyleConstants.setBold(in, true);
        StyleConstants.setForeground(in, Color.decode("#1DC361"));
        out = doc.addStyle("out", null);
        StyleConstants.setBold(out, true);
        StyleConstants.setForeground(out, Color.decode("#4480FE"));
    }

    private JComponent setupUI() {
        JPanel box = new JPanel(new BorderLayout());
        box.add("Center", new JScrollPane(msg = new JTextPane()));
        // The buttons sit in a one-row grid with 2-pixel gaps, aligned to the east; with no smiles
        // the array holds null in the middle slot.
        box.add("South", GuiUtils.alignTo("East", GuiUtils.addButtonArray(new JPanel(new GridLayout(1, 0, GAP, GAP)), new Button[] {
                new Button("Отравить", new MessageSender()),
                smiles == null ? null : new Button("Смайлы", new SmileAdder()),
                new Button("Закрыть", new ChatCloser())
        })));

        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        // The upper history pane gets 80 percent of any extra height when the split is resized.
        pane.setResizeWeight(0.8);
        pane.add(new JScrollPane(area = new JTextPane()));
        pane.add(box);

        area.setEditable(false);

        // Enter sends the message, Ctrl+Enter inserts a line break
        msg.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent e) {
                switch ( e.getKeyCode() ) {
                    case KeyEvent.VK_ENTER:
                        if ( (e.getModifiers() & KeyEvent.CTRL_MASK) != 0 ) {
                            addString(msg, "\n", null);
                        } else {
                            new MessageSender().actionPerformed(null);
                        }
                        // Consuming the key keeps the text pane's own Enter handling from
                        // inserting a second line break or a line break after sending.
                        e.consume();
                }
            }
        });

        return pane;

    }

    public JComponent getComponent() {
        return component;
    }

    public void requestFocus() {
        msg.requestFocusInWindow();
    }

    public void addMessage(Message message) {
        addString(area, new SimpleDateFormat("[HH:mm:ss] ").format(new Date()), null);
        // Senders are compared by reference, so only the exact self object from the protocol gets
        // the out style; any other contact gets in.
        addString(area, message.getSender().getName() + ": ", message.getSender() == self ? out : in);
        addString(area, message.getText() + "\n", null);
        // Scrolls to the end of the history, so the newest line shows.
        area.scrollRectToVisible(new Rectangle(0, area.getPreferredSize().height, 1, 1));
    }

    /**
     * Appends to the history; in the editor inserts at the end of the selection, the caret.
     */
    private void addString(JTextPane pane, String str, AttributeSet attr) {
        int s = pane.getSelectionEnd();
        if ( pane == area ) s = pane.getDocument().getLength();
        StyledDocument d = pane.getStyledDocument();
        // Text is inserted without replacing any selection; a BadLocationException only prints a
        // message and the text is dropped.
        try {
            d.insertString(s, str, attr);
        } catch (BadLocationException e) {
            System.out.println("Ошибка! какая жалость..");
        }
    }

    public Contact getContact() {
        return contact;
    }

    class MessageSender implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The outgoing Message carries the chat's contact in its sender field, and the echo is
            // a second Message from self; both read the text before the editor is cleared, or they
            // would get an empty string.
            protocol.sendMessage(new Message(contact, msg.getText()));
            addMessage(new Message(self, msg.getText()));
            msg.setText("");
            msg.requestFocusInWindow();
        }
    }

    class SmileAdder implements ActionListener {
        private String getSmile() {
            return ":)";
        }
        public void actionPerformed(ActionEvent e) {
            // Inserts getSmile's fixed text at the editor's caret.
            addString(msg, getSmile(), null);
        }
    }

    class ChatCloser implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Removing the component from its parent, Messager's tabbed pane, closes the tab;
            // Messager keeps the window in its map and re-adds it on the next message or row
            // click.
            ChatWindow.this.component.getParent().remove(ChatWindow.this.component);
        }
    }

}
