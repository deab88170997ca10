/*
 * Main window: a sortable contact table on the left and a tabbed pane of ChatWindows on the right,
 * one per account, created on first need by getChatWindow and kept in a map. Picking a table row
 * and receiving a message both go through that map, re-adding any tab that ChatWindow's close
 * button removed. Incoming messages mark unselected tabs with the unread icon, and selecting a tab
 * clears it. Roster changes from the protocol refresh the table.
 */
package ua.ralleren.im.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ua.ralleren.im.Contact;
import ua.ralleren.im.Message;
import ua.ralleren.im.MessageListener;
import ua.ralleren.im.Protocol;
import ua.ralleren.im.RosterListener;
import ua.ralleren.im.mrjm.MrimProtocol;

public class Messager {

    private Protocol protocol;

    private RosterModel model;
    private JComponent component;
    private JTabbedPane tabbedPane;

    private static final int CELL_SIZE = 25;

    /**
     * Window per account; entries are never removed here, so a closed chat keeps its history.
     */
    private Map<String, ChatWindow> chats = new HashMap<String, ChatWindow>();
    
    public Messager(Protocol protocol) {
        this.protocol = protocol;
        this.component = setupUI();

        // An incoming message opens or re-adds the sender's tab. If that tab is not selected, it
        // gets the unread icon until it is selected. The protocol calls from its own thread, so
        // the components are changed on Swing's event thread.
        protocol.addMessageListener(new MessageListener(){
            public void messageRecieved(final Message msg) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ChatWindow window = getChatWindow(msg.getSender());
                        // A window just made by getChatWindow already has its tab, so this check
                        // adds a tab only for a closed chat.
                        if ( tabbedPane != window.getComponent().getParent() ) addTab(window);
                        // The first tab added to an empty JTabbedPane becomes selected, so the
                        // first incoming chat gets no unread icon.
                        if ( tabbedPane.getSelectedComponent() != window.getComponent() ) {
                            setIcon(window, getIcon("status/Unread"));
                        }
                        window.addMessage(msg);
                    }
                });
            }
        });

        protocol.addRosterListener(new RosterListener(){
            public void rosterChanged() {
                // Tells the table model that all rows may have changed, so the table rereads them.
                model.fireTableDataChanged();
            }
        });

    }

    private JComponent setupUI() {

        JPanel panel = new JPanel(new BorderLayout());
        final JTable table = new JTable(model = new RosterModel(protocol.getRoster()));

        // Column 0 width and the row height are both CELL_SIZE, 25 pixels, so a status icon
        // cell is square.
        table.getColumnModel().getColumn(0).setMaxWidth(CELL_SIZE);
        // Sorting makes view rows differ from model rows, which is why the selection listener
        // converts the index.
        table.setAutoCreateRowSorter(true);
        table.setRowHeight(CELL_SIZE);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int l = table.getSelectionModel().getMinSelectionIndex();
                // A cleared selection gives -1.
                if ( l < 0 ) return;
                l = table.getRowSorter().convertRowIndexToModel(l);
                // The model row is used as a position in the roster's contact list.
                switchTo(getChatWindow(protocol.getRoster().getContact(l)));
            }
        });
        panel.add("Center", tabbedPane = new JTabbedPane());

        JComponent t;
        panel.add("West", t = new JScrollPane(table));
        // BorderLayout takes only the preferred width for the west side, so the table keeps 200
        // pixels and the height of 0 is ignored.
        t.setPreferredSize(new Dimension(200, 0));

        // clear the unread marker of the tab that became selected
        tabbedPane.getModel().addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                int index = tabbedPane.getSelectedIndex();
                if ( index >= 0 ) tabbedPane.setIconAt(index, null);
            }
        });

        return panel;

    }

    public JComponent getComponent() {
        return component;
    }

    private void switchTo(ChatWindow window) {
        // A closed tab is added again; either way the window's tab is selected.
        if ( tabbedPane != window.getComponent().getParent() ) addTab(window);
        tabbedPane.setSelectedComponent(window.getComponent());
        window.requestFocus();
    }

    private void addTab(ChatWindow window) {
        tabbedPane.addTab(window.getContact().getName(), window.getComponent());
    }

    /**
     * Chats are keyed by the contact's account, so every Contact object of one account gets the
     * same window.
     */
    private ChatWindow getChatWindow(Contact contact) {
        ChatWindow window;
        if ( (window = chats.get(contact.getAccount())) != null ) return window;
        else window = new ChatWindow(protocol, contact);
        // The tab is added on creation, so a new window is visible at once.
        chats.put(contact.getAccount(), window);
        addTab(window);
        return window;
    }

    private void setIcon(ChatWindow window, Icon icon) {
        tabbedPane.setIconAt(tabbedPane.indexOfComponent(window.getComponent()), icon);
    }

    /**
     * Test start that logs in with fixed values written in the code instead of asking, then builds
     * the same frame as LoginScreen.
     */
    public static void main(String[] args) {

        Protocol protocol = new MrimProtocol();
        protocol.login("user@host.example", "PASSWORD");

        Messager messager = new Messager(protocol);

        JFrame frame = new JFrame("IM");
        frame.setSize(600, 400);
        frame.setLayout(new BorderLayout());
        frame.add(messager.getComponent());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);

    }

    private static ImageIcon getIcon(String file) {
        return new ImageIcon(Messager.class.getResource("/res/" + file + ".png"));        
    }

    public static ImageIcon getIconForStatus(Contact.Status status) {
        return getIcon("status/" + status);
    }

    public static ImageIcon getSmile(String name) {
        return getIcon("emotes/" + name);
    }

}
