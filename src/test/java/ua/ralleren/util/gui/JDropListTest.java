/*
 * Checks that items from addItem, addItems and the list constructor all reach the popup menu in
 * order, by clicking one and reading the selection back; the number 123 shows as the text "123".
 */
package ua.ralleren.util.gui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

public class JDropListTest {

    @Test
    public void menuHoldsTheItemsOfAddItems() throws Exception {
        JDropList list = new JDropList();
        list.addItem("бла");
        list.addItems(Arrays.asList("тыц", 123));
        pick(list, 2);
        assertEquals(2, list.getSelectedItemIndex());
        assertEquals("123", list.getText());
    }

    @Test
    public void menuHoldsTheItemsOfTheListConstructor() throws Exception {
        JDropList list = new JDropList(new ArrayList<Object>(Arrays.asList("бла", "тыц")));
        pick(list, 1);
        assertEquals("тыц", list.getSelectedItem());
    }

    /** Clicks the n-th item of the menu that drop() shows. */
    private static void pick(JDropList list, int n) throws Exception {
        // Reads the private field named menu by reflection; getComponent(n) then relies on the
        // menu holding only items, in the order they were added.
        Field field = JDropList.class.getDeclaredField("menu");
        field.setAccessible(true);
        ((JMenuItem) ((JPopupMenu) field.get(list)).getComponent(n)).doClick();
    }

}
