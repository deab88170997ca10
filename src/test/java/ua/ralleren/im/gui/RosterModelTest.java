/*
 * Checks the roster table that vic's Messager shows: logging in fires one model change and fills
 * one row, Wes, whose status cell draws the Online icon; wes going Away then fires a second change
 * and switches that icon.
 */
package ua.ralleren.im.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ua.ralleren.im.gui.MessagerTest.find;
import static ua.ralleren.im.mrjm.ServerStub.login;
import static ua.ralleren.im.mrjm.ServerStub.waitFor;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

import ua.ralleren.im.Contact;
import ua.ralleren.im.mrjm.MrimProtocol;

public class RosterModelTest {

    @Test
    public void tableShowsTheRosterAndItsStatusChanges() throws Exception {
        MrimProtocol wes = login(new MrimProtocol(), "wes@test");
        MrimProtocol vic = new MrimProtocol();
        JTable table = find(new Messager(vic).getComponent(), JTable.class).get(0);
        TableModel model = table.getModel();
        AtomicInteger changes = new AtomicInteger();
        model.addTableModelListener(e -> changes.incrementAndGet());
        login(vic, "vic@test");
        assertEquals(1, changes.get());
        assertEquals(1, model.getRowCount());
        assertEquals("Wes", model.getValueAt(0, 1));
        assertTrue(icon(table).endsWith("Online.png"));
        wes.setStatus(Contact.Status.Away, "");
        waitFor(() -> changes.get() == 2);
        assertTrue(icon(table).endsWith("Away.png"));
        wes.logout();
        vic.logout();
    }

    /** What the table draws in the status column: the icon of the status. */
    private static String icon(JTable table) {
        // prepareRenderer runs the table's renderer for the Icon column class, so this checks what
        // is drawn and not only the model value; JTable's default Icon renderer is a JLabel, which
        // the cast needs.
        JLabel cell = (JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
        return ((ImageIcon) cell.getIcon()).getDescription();
    }

}
