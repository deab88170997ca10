/*
 * Backend contract the GUI codes against: session, sending, listener registration, roster and
 * contact management, and presence; MrimProtocol is the implementation used here.
 */
package ua.ralleren.im;

public interface Protocol {

    boolean login(String login, String password );
    boolean logout();
    
    void sendMessage(Message message);

    MessageListener addMessageListener(MessageListener listener);
    RosterListener addRosterListener(RosterListener listener);

    Roster getRoster();
    
    void authorize(String account);

    Contact addContact(String account, String name);
    Contact getSelfContact();

    boolean setStatus(Contact.Status status, String title);

    void removeContact(String account);
}
