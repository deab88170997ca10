/*
 * One chat message: the sender Contact, its text, and a string attribute map that starts empty.
 */
package ua.ralleren.im;

import java.util.HashMap;
import java.util.Map;

public class Message {

    protected Contact sender;

    protected String text;

    protected Map<String, String> attributes = new HashMap<String, String>();

    public Message(Contact sender, String text) {
        this.sender = sender;
        this.text = text;
    }

    public Contact getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    /**
     * Counts attributes, not characters of the text.
     */
    public int size() {
        return attributes.size();
    }

    public String getAttribute(String attr) {
        return attributes.get(attr);
    }

    /**
     * Returns the value this replaced, or null if attr had none, as Map.put does.
     */
    public String setAttribute(String attr, String value) {
        return attributes.put(attr, value);
    }


}
