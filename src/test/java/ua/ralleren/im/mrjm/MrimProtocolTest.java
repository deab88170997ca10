package ua.ralleren.im.mrjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ua.ralleren.im.mrjm.ServerStub.login;
import static ua.ralleren.im.mrjm.ServerStub.waitFor;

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
    public void messageReachesTheOtherClient() throws Exception {
        List<Message> got = new Vector<Message>();
        MrimProtocol dan = login(new MrimProtocol(), "dan@test");
        MrimProtocol eve = new MrimProtocol();
        eve.addMessageListener(got::add);
        login(eve, "eve@test");
        dan.sendMessage(new Message(dan.getRoster().getContact("eve@test"), "Привет, Ева"));
        waitFor(() -> got.size() == 1);
        assertEquals("dan@test", got.get(0).getSender().getAccount());
        assertEquals("Dan", got.get(0).getSender().getName());
        assertEquals("Привет, Ева", got.get(0).getText());
        dan.logout();
        eve.logout();
    }

    @Test
    public void offlineMessageArrivesOnceAtTheNextLogin() throws Exception {
        List<Message> got = new Vector<Message>();
        MrimProtocol fay = login(new MrimProtocol(), "fay@test");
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
        waitFor(() -> changes.get() == 2);
        assertEquals(Status.Away, seen.getStatus());
        assertTrue(hal.setStatus(Status.Offline, "gone"));
        waitFor(() -> seen.getStatus() == Status.Offline);
        ivy.logout();
    }

    @Test
    public void addedContactStaysForTheNextLogin() throws Exception {
        MrimProtocol jon = login(new MrimProtocol(), "jon@test");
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
