/*
 * Implements the messenger client over one TCP connection. login opens the socket, starts an
 * MrimListener on its input and sends HELLO; the listener then drives the rest of the handshake by
 * calling sendLogin when HELLO_ACK arrives. Outgoing requests are built as MrimPackage objects and
 * pass through sendPackage, which stamps the shared header fields. Incoming packets come back
 * through the got methods, which update the Roster and notify registered listeners. The socket,
 * output stream, status and packet counter are shared between the caller's thread, the listener
 * thread and its Pinger.
 */
package ua.ralleren.im.mrjm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import ua.ralleren.im.Contact;
import ua.ralleren.im.Message;
import ua.ralleren.im.MessageListener;
import ua.ralleren.im.Protocol;
import ua.ralleren.im.Roster;
import ua.ralleren.im.RosterListener;

public class MrimProtocol implements Protocol {

  public static final String USER_AGENT = "Majl.ru FBI Agent";

  private String login;
  private String password;
  private String nick;
  private Contact.Status status = Contact.Status.Online;

  protected OutputStream outputStream;

  protected MrimListener listener;

  protected Socket socket;
  protected Roster roster = new Roster();

  private List<MessageListener> messageListeners = new ArrayList<MessageListener>();
  private List<RosterListener> rosterListeners = new ArrayList<RosterListener>();

  /**
   * Sequence number written at header offset 8. It starts at 0 and advances once per packet handed
   * to sendPackage.
   */
  private long pkgCount=0;

  /**
   * Synchronized because the caller's thread, the listener thread and the Pinger all send, and
   * each packet must get its own sequence number and reach the stream unbroken.
   */
  protected synchronized void sendPackage(MrimPackage aPackage) {
    byte[] pkg = aPackage.getBytes();

    MrimUtils.writeLong(pkg, 0, MrimUtils.CS_MAGIC);
    MrimUtils.writeLong(pkg, 4, MrimUtils.getProtoVersion());
    MrimUtils.writeLong(pkg, 8, pkgCount++);
    // The first four bytes of the local address fill offset 20, and the local port goes to offset
    // 24.
    System.arraycopy(socket.getLocalAddress().getAddress(), 0, pkg, 20, 4);
    MrimUtils.writeLong(pkg, 24, socket.getLocalPort());

    try {
      System.err.println(MrimUtils.showPackage(pkg));
      outputStream.write(pkg);
      outputStream.flush();
    } catch (IOException e) {
      System.out.println("Send Failed");
    }
  }

  /**
   * Field order follows LOGIN2's {s, s, n, s}. The status is sent as its Contact.Status ordinal,
   * the same numbering the listener uses to decode USER_STATUS.
   */
  void sendLogin(MrimPackage login) {
    sendPackage(new MrimPackage(PackageInfo.LOGIN2, new PackageData[] { new StringData(this.login), new StringData(this.password),
                                                                        new NumberData(this.status.ordinal()), new StringData(USER_AGENT) }));

  }

	@Override
	public boolean login(String login, String password) {
		this.login = login;
		this.password = password;

    try {
    	// Host and port come from the mrim.host and mrim.port system properties when they are set.
    	socket = new Socket(System.getProperty("mrim.host", "94.100.181.58"), Integer.getInteger("mrim.port", 2041));
      outputStream = socket.getOutputStream();
      // outputStream is assigned before the listener starts, because the listener may answer
      // HELLO_ACK through sendPackage as soon as HELLO goes out.
      listener = new MrimListener(socket.getInputStream(), this);
      listener.start();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }

    // HELLO is sent only after the listener is running, so its HELLO_ACK gets read.
    sendPackage(new MrimPackage(PackageInfo.HELLO));
		return false;
	}


	@Override
	public boolean logout() {
		try {
			// Closing the socket makes the listener's blocked read fail, which ends that thread.
			// The Pinger stops at its next wake-up when it sees the socket closed.
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void sendMessage(Message message) {

	  // Fields match MESSAGE's {n, s, s, s}: a zero flags DWORD, the account taken from
	  // message.getSender(), the text and a one-space string.
	  sendPackage(new MrimPackage(PackageInfo.MESSAGE, new PackageData[] {new NumberData(0), new StringData(message.getSender().getAccount()),
	                                                                      new StringData(message.getText()), new StringData(" ")}));
	}

	@Override
	public void authorize(String account) {
	  sendPackage(new MrimPackage(PackageInfo.AUTHORIZE, new PackageData[] {new StringData(account)}));
	}

	@Override
	public Contact addContact(String account, String name) {
	  Contact c;

	  // The contact is added locally and listeners are notified before the request goes out, so a
	  // failed send still leaves it in the roster.
	  roster.addContact(c = new Contact(account, name));
	  fireRosterChanged();

	  sendPackage(new MrimPackage(PackageInfo.ADD_CONTACT, new PackageData[] {new NumberData(0), new NumberData(2),
	                                                                          new StringData(account), new StringData(name), new StringData("")}));

	  return c;
	}

	@Override
	public Contact getSelfContact() {
    return new Contact(this.login, this.nick, this.status);
	}

	@Override
	public boolean setStatus(Contact.Status status, String reason) {
	  // Stored before the Offline check, so getSelfContact and the next sendLogin report it.
	  this.status = status;
	  // Offline is not sent to the server; it closes the connection instead.
	  if (status == Contact.Status.Offline) return(this.logout());

    sendPackage(new MrimPackage(PackageInfo.CHANGE_STATUS, new PackageData[] {new NumberData(status.ordinal())}));
	  return(true);
	}

	@Override
	public void removeContact(String account) {
	  roster.removeContact(account);
	  fireRosterChanged();

	  sendPackage(new MrimPackage(PackageInfo.MODIFY_CONTACT, new PackageData[] {new NumberData(0), new NumberData(1), new NumberData(0),
	                                                                             new StringData(account), new StringData(""), new StringData("")}));
	}

	@Override
	public MessageListener addMessageListener(MessageListener listener) {
	  messageListeners.add(listener);
	  return listener;
	}

	@Override
	public RosterListener addRosterListener(RosterListener listener) {
    rosterListeners.add(listener);
    return listener;
  }

	@Override
	public Roster getRoster() {
		return roster;
	}

  protected void fireMessageRecieved(Message message) {
    for (MessageListener listener : messageListeners) {
      listener.messageRecieved(message);
    }
  }

  /**
   * Listeners run on the calling thread, which for incoming packets is the listener thread.
   */
  protected void fireRosterChanged() {
    for (RosterListener listener : rosterListeners) {
      listener.rosterChanged();
    }
  }

  /**
   * data is the whole CONTACT_LIST2 body. The listener has already parsed its four leading fields
   * into content: a status, a group count and two format strings, the first for group records and
   * the second for contact records.
   */
  public void gotContactList(MrimPackage content, byte[] data) {
    if (MrimUtils.stripLong(data, 0) !=0 ) {		// Invalid status
      System.out.println("Contact list error");
      return;
    }

    int l = 0;
    long n = MrimUtils.stripLong(data, 4);

    // l starts just after those leading fields, so the loop reads only the trailing records.
    for (PackageData d : content.getData()) l += d.length();

    String format = content.getData()[2].toString();
    PackageData d[] = new PackageData[format.length()];
    System.out.printf("Groups: ");
    while (l < data.length) {
      for (int i = 0; i < format.length(); i++) {
        // Each 's' in the format reads a length-prefixed string, and any other character reads a
        // DWORD. With the format "us", a record is one DWORD followed by one string.
        d[i] = format.charAt(i) == 's' ? new StringData(data, l) : new NumberData(data, l);
        l += d[i].length();
        System.out.print("|" + d[i] + "| ");
      }
      System.out.println("");

      // After the last group the buddy entries follow with their own format
      if (n-- == 1) {
        format = content.getData()[3].toString();
        d = new PackageData[format.length()];
        System.out.println("Buddies: ");
      }

      // With a count of 2, the first two records are groups; n drops to 0 after the second, and
      // the format switches. The first contact record drives n to -1, and from then on each record
      // is added using fields 2 and 3 as account and name and field 5 as the status ordinal, so
      // the contact format needs a DWORD at index 5.
      if(n<0) roster.addContact(new Contact(d[2].toString(), d[3].toString(), Contact.Status.values()[(int)((NumberData)d[5]).getNumber()]));
    }
    // Listeners are notified once, after the whole list has been read.
    fireRosterChanged();
  }

  protected void gotMessage(MrimPackage p) {
    // Messages with flag 0x400 are ignored
    if((((NumberData)p.getData(1)).getNumber() & 0x400)!=0) return;
    // A sender missing from the roster gets a throwaway Contact built from the account string, and
    // it is not added to the roster.
    Contact c = roster.getContact(p.getData(2).toString());
    fireMessageRecieved(new Message(c==null?new Contact(p.getData(2).toString()):c, p.getData(3).toString()));
  }

  public void gotOfflineMessage(MrimPackage p) {
    // Field 2 is used whole as the text, and the sender is a placeholder contact named Offline.
    fireMessageRecieved(new Message(new Contact("Offline"), p.getData(2).toString()));
  }

  public void gotSelfInfo(MrimPackage p) {
    // The sixth string of USER_INFO becomes the nick that getSelfContact returns.
    this.nick = p.getData(5).toString();
  }

}
