/*
 * Exercises MrimProtocol against the server that ServerStub runs, whose accounts file sets each
 * account's nickname and contacts. Two tests instead use a bare loopback ServerSocket, which
 * loginAt points the client at. One server process serves the whole JVM and keeps contact lists
 * and offline messages between logins, and no two tests log in to it with the same account.
 * Listeners are added before login, and results that arrive asynchronously are gathered in a
 * Vector or an AtomicInteger and awaited with waitFor.
 */
package ua.ralleren.im.mrjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.ralleren.im.mrjm.ServerStub.login;
import static ua.ralleren.im.mrjm.ServerStub.waitFor;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import ua.ralleren.im.Contact;
import ua.ralleren.im.Contact.Status;
import ua.ralleren.im.Message;

public class MrimProtocolTest {

    @Test
    public void loginFillsRosterAndNickname() throws Exception {
        MrimProtocol cat = login(new MrimProtocol(), "cat@test");
        MrimProtocol ann = login(new MrimProtocol(), "ann@test");
        assertEquals("Ann", ann.getSelfContact().getName());
        assertEquals(2, ann.getRoster().size());
        assertEquals("Bob", ann.getRoster().getContact("bob@test").getName());
        assertEquals(Status.Offline, ann.getRoster().getContact("bob@test").getStatus());
        assertEquals(Status.Online, ann.getRoster().getContact("cat@test").getStatus());
        ann.logout();
        cat.logout();
    }

    @Test
    public void loginFailsWhenTheServerIsUnreachable() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Closing the freshly bound socket leaves its port with no listener, so the connection is
        // refused and login is expected to return false rather than throw.
        server.close();
        assertFalse(loginAt(server.getLocalPort(), new MrimProtocol()));
    }

    @Test
    public void headerSplitAcrossReadsIsReadWhole() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MrimProtocol ann = new MrimProtocol();
            // The backlog lets the client connect before accept runs; login is expected to return
            // after sending a HELLO that is a bare 44-byte header, before any reply arrives.
            loginAt(server.getLocalPort(), ann);
            Socket client = server.accept();
            DataInputStream in = new DataInputStream(client.getInputStream());
            byte[] header = new byte[44];
            in.readFully(header);
            byte[] ack = new MrimPackage(PackageInfo.HELLO_ACK, new PackageData[] {new NumberData(30)}).getBytes();
            client.getOutputStream().write(ack, 0, 20); // the listener's read finds these 20 bytes alone
            // The pause lets the client's reader take these 20 bytes by themselves, so it must
            // keep reading until the 44-byte header is complete.
            Thread.sleep(1000);
            client.getOutputStream().write(ack, 20, ack.length - 20);
            in.readFully(header);
            // Getting LOGIN2 next shows that the client took the split HELLO_ACK as one packet.
            assertEquals(PackageInfo.LOGIN2, MrimUtils.getType(header));
            ann.logout();
            client.close();
        }
    }

    /** Logs in to 127.0.0.1 at the given port instead of the stub. */
    private static boolean loginAt(int port, MrimProtocol protocol) {
        // The previous port, set by ServerStub once its server runs, is put back afterwards so
        // that later logins still reach that server; mrim.host is not restored, because both set
        // it to 127.0.0.1.
        String stubPort = System.getProperty("mrim.port");
        System.setProperty("mrim.host", "127.0.0.1");
        System.setProperty("mrim.port", String.valueOf(port));
        try {
            return protocol.login("ann@test", "pw");
        } finally {
            if ( stubPort == null ) System.clearProperty("mrim.port");
            else System.setProperty("mrim.port", stubPort);
        }
    }

    @Test
    public void messageReachesTheOtherClient() throws Exception {
        List<Message> got = new Vector<Message>();
        MrimProtocol dan = login(new MrimProtocol(), "dan@test");
        MrimProtocol eve = new MrimProtocol();
        eve.addMessageListener(got::add);
        login(eve, "eve@test");
        dan.sendMessage(new Message(dan.getRoster().getContact("eve@test"), "Привет, Ева"));
        waitFor(() -> got.size() == 1);
        assertEquals("dan@test", got.get(0).getSender().getAccount());
        // The server passes on only the sender's account, so the name Dan has to come from eve's
        // own roster.
        assertEquals("Dan", got.get(0).getSender().getName());
        assertEquals("Привет, Ева", got.get(0).getText());
        dan.logout();
        eve.logout();
    }

    @Test
    public void offlineMessageArrivesOnceAtTheNextLogin() throws Exception {
        List<Message> got = new Vector<Message>();
        MrimProtocol fay = login(new MrimProtocol(), "fay@test");
        // gus is not logged in, so the server stores the text as an offline message prefixed with
        // a From line naming fay@test, which the two checks below look for.
        fay.sendMessage(new Message(new Contact("gus@test"), "later"));
        fay.logout();
        MrimProtocol gus = new MrimProtocol();
        gus.addMessageListener(got::add);
        login(gus, "gus@test");
        waitFor(() -> got.size() == 1);
        assertTrue(got.get(0).getText().contains("fay@test"));
        assertTrue(got.get(0).getText().endsWith("later"));
        Thread.sleep(1000); // the listener sends DELETE_OFFLINE_MESSAGE after showing the message
        gus.logout();
        gus = new MrimProtocol();
        gus.addMessageListener(got::add);
        login(gus, "gus@test");
        // Once DELETE_OFFLINE_MESSAGE is handled, the server has nothing left for gus, so no
        // second message arrives within this second.
        Thread.sleep(1000);
        assertEquals(1, got.size());
        gus.logout();
    }

    @Test
    public void statusChangeReachesTheOtherRoster() throws Exception {
        MrimProtocol hal = login(new MrimProtocol(), "hal@test");
        MrimProtocol ivy = new MrimProtocol();
        AtomicInteger changes = new AtomicInteger();
        ivy.addRosterListener(changes::incrementAndGet);
        login(ivy, "ivy@test");
        Contact seen = ivy.getRoster().getContact("hal@test");
        assertEquals(Status.Online, seen.getStatus());
        assertTrue(hal.setStatus(Status.Away, "away"));
        // Two roster events are counted: one for the contact list at login and one for hal's
        // change to Away; seen is updated in place.
        waitFor(() -> changes.get() == 2);
        assertEquals(Status.Away, seen.getStatus());
        assertTrue(hal.setStatus(Status.Offline, "gone"));
        waitFor(() -> seen.getStatus() == Status.Offline);
        ivy.logout();
    }

    @Test
    public void addedContactStaysForTheNextLogin() throws Exception {
        MrimProtocol jon = login(new MrimProtocol(), "jon@test");
        // addContact updates the local roster at once, and the server adds kim to jon's list,
        // which the next login sends back.
        jon.addContact("kim@test", "Kim");
        assertEquals("Kim", jon.getRoster().getContact("kim@test").getName());
        jon.logout();
        jon = login(new MrimProtocol(), "jon@test");
        assertNotNull(jon.getRoster().getContact("kim@test"));
        jon.logout();
    }

    @Test
    public void authorizeShowsTheStatusToTheOther() throws Exception {
        MrimProtocol lea = login(new MrimProtocol(), "lea@test");
        MrimProtocol max = login(new MrimProtocol(), "max@test");
        // The contact starts Offline although lea is online, because the server answers
        // ADD_CONTACT only with its ack; lea's AUTHORIZE is what sends max her status.
        Contact seen = max.addContact("lea@test", "Lea");
        assertEquals(Status.Offline, seen.getStatus());
        lea.authorize("max@test");
        waitFor(() -> seen.getStatus() == Status.Online);
        lea.logout();
        max.logout();
    }

    @Test
    public void removedContactStaysOutAtTheNextLogin() throws Exception {
        MrimProtocol ned = new MrimProtocol();
        AtomicInteger changes = new AtomicInteger();
        ned.addRosterListener(changes::incrementAndGet);
        login(ned, "ned@test");
        ned.removeContact("oli@test");
        assertEquals(2, changes.get());
        assertNull(ned.getRoster().getContact("oli@test"));
        assertEquals(1, ned.getRoster().size());
        assertEquals("pam@test", ned.getRoster().getContact(0).getAccount());
        ned.logout();
        ned = login(new MrimProtocol(), "ned@test");
        assertNull(ned.getRoster().getContact("oli@test"));
        assertEquals(1, ned.getRoster().size());
        ned.logout();
    }

}
