package ua.ralleren.im.gui;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import ua.ralleren.im.Contact;
import ua.ralleren.im.Roster;

/**
 * The roster as a table: one row per contact, its status icon in column 0 and its name in column
 * 1. Rows are read from the roster on each call, so fireTableDataChanged shows its changes.
 */
public class RosterModel extends AbstractTableModel {

    private Roster roster;

    /**
     * The model reads the roster on every call and keeps no rows of its own.
     */
    public RosterModel(Roster roster) {
        this.roster = roster;
    }

    public int getRowCount() {
        return roster.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public Object getValueAt(int row, int column) {
        Contact contact = roster.getContact(row);
        return column == 0 ? Messager.getIconForStatus(contact.getStatus()) : contact.getName();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Icon.class makes JTable draw column 0 with its icon renderer; RosterModelTest reads the
        // icon back through that renderer.
        return column == 0 ? Icon.class : String.class;
    }

}
