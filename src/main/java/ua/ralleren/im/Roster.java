/*
 * Keeps contacts in a map by account and in a list in insertion order; Messager looks them up by
 * table row through getContact(int).
 */
package ua.ralleren.im;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Roster {

    Map<String,Contact> roster = new HashMap<String, Contact>();
    List<Contact> contacts = new ArrayList<Contact>();

    public int size() {
        return roster.size();
    }

    public Map<String, Contact> getRoster() {
        return new HashMap<String,Contact>(roster);
    }

    public Contact getContact(String handle) {
        return roster.get(handle);
    }

    /**
     * A repeated account replaces the map entry but the list keeps both, so size() counts
     * accounts, not adds.
     */
    public Contact addContact(Contact cont) {
        contacts.add(cont);
        roster.put(cont.getAccount(), cont);
        return cont;
    }

    public Contact removeContact(String handle) {
        Contact cont = roster.remove(handle);
        contacts.remove(cont);
        return cont;
    }

    public Contact getContact(int n) {
        return contacts.get(n);
    }
}
