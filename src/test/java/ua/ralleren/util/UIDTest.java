/*
 * Checks that UIDs are equal only for the same string or the same number; the string "12" and the
 * number 12 differ.
 */
package ua.ralleren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class UIDTest {

    @Test
    public void idsAreEqualOnlyWithTheSameKindAndValue() {
        assertEquals(new UID("Aa"), new UID("Aa"));
        assertEquals(new UID(12), new UID(12));
        assertNotEquals(new UID("Aa"), new UID("BB"));
        assertNotEquals(new UID("12"), new UID(12));
    }

}
