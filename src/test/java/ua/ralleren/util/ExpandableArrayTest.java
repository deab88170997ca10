/*
 * Checks the ExpandableArray iterator: remove sets the slot of the element just returned to null
 * instead of shifting the others, so b stays at index 1 and iteration goes on to the next element.
 */
package ua.ralleren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Iterator;

import org.junit.Test;

public class ExpandableArrayTest {

    @Test
    public void iteratorRemoveNullsTheReturnedElementAndGoesOn() {
        ExpandableArray<String> array = new ExpandableArray<String>(1);
        array.put(0, "a");
        array.put(1, "b");
        array.put(2, "c");
        Iterator<String> it = array.iterator();
        assertEquals("a", it.next());
        it.remove();
        assertEquals("b", it.next());
        assertEquals("c", it.next());
        it.remove();
        assertFalse(it.hasNext());
        assertNull(array.get(0));
        assertEquals("b", array.get(1));
        assertNull(array.get(2));
    }

}
