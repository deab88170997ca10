/*
 * Mutable account handle, display name and presence status; status stays Offline unless the
 * three-argument constructor sets it, and toString shows the account followed by the name in
 * parentheses.
 */
package ua.ralleren.im;

public class Contact {

    String account;
    String name;
    Status status = Status.Offline;

    public Contact(String account, String name) {
        this.account = account;
        this.name = name;
    }

    public Contact(String account, String name, Contact.Status status) {
        this.account = account;
        this.name = name;
        this.status = status;
    }

    /**
     * The account doubles as the name, so new Contact("bob") prints as "bob (bob)".
     */
    public Contact(String account) {
        this.account = account;
        this.name = account;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Roster keys a contact by its account when it is added, so changing the account later leaves
     * the old map key in place.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public enum Status { Offline, Online, Away, NotAvailable }

    @Override
    public String toString() {
        return account + " (" + name + ")";
    }

}
