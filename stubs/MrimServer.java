/*
 * MRIM server stub: a small stand-in for the MRIM server that ua.ralleren.im.mrjm.MrimProtocol
 * logs in to, so the messenger can be run and tested on this machine. It is not that server: it
 * knows only the accounts of its accounts file, keeps all its state in memory while it runs, and
 * serves only the packets that the client sends and reads.
 *
 *   java stubs/MrimServer.java PORT ACCOUNTS-FILE [PING-SECONDS]
 *
 * It listens on 127.0.0.1 (PORT 0 picks a free port), prints the port, then a line for each
 * packet it gets and sends. A line of the accounts file: account password nickname contacts...
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MrimServer {

    static final int HELLO = 0x1001, HELLO_ACK = 0x1002, LOGIN_ACK = 0x1004, LOGIN_REJ = 0x1005,
            MESSAGE = 0x1008, MESSAGE_ACK = 0x1009, USER_STATUS = 0x100f, USER_INFO = 0x1015,
            ADD_CONTACT = 0x1019, ADD_CONTACT_ACK = 0x101a, MODIFY_CONTACT = 0x101b,
            OFFLINE_MESSAGE_ACK = 0x101d, DELETE_OFFLINE_MESSAGE = 0x101e, AUTHORIZE = 0x1020,
            AUTHORIZE_ACK = 0x1021, CHANGE_STATUS = 0x1022, CONTACT_LIST2 = 0x1037, LOGIN2 = 0x1038;
    static final Charset CP1251 = Charset.forName("cp1251");

    static class Account {
        String account, password, nick;
        List<String> contacts = new ArrayList<>();
        int status; // the ordinal of the client's Contact.Status: 0 Offline, 1 Online, 2 Away, 3 NotAvailable
        OutputStream out; // the connection, while the account is logged in
    }

    record Offline(long id, String to, String text) {}

    static final Map<String, Account> accounts = new HashMap<>();
    static final List<Offline> offline = new ArrayList<>();
    static long ids, sequence;
    static int ping = 30;

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3) continue;
            Account a = new Account();
            a.account = f[0];
            a.password = f[1];
            a.nick = f[2];
            a.contacts.addAll(Arrays.asList(f).subList(3, f.length));
            accounts.put(a.account, a);
        }
        if (args.length > 2) ping = Integer.parseInt(args[2]);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("MRIM stub listening on 127.0.0.1 port " + server.getLocalPort());
        for (;;) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        Account me = null;
        OutputStream out = null;
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = socket.getOutputStream();
            for (;;) {
                byte[] head = new byte[44];
                in.readFully(head);
                byte[] data = new byte[(int) u32(head, 16)];
                in.readFully(data);
                int type = (int) u32(head, 12);
                System.out.printf("got  0x%x, %d bytes, from %s%n", type, data.length, me == null ? "port " + socket.getPort() : me.account);
                Body body = new Body(data);
                synchronized (accounts) {
                    switch (type) {
                        case HELLO -> send(out, HELLO_ACK, ping);
                        case LOGIN2 -> {
                            me = login(out, body.string(), body.string(), (int) body.number());
                            if (me == null) return;
                        }
                        case MESSAGE -> message(me, body.number(), body.string(), body.string());
                        case DELETE_OFFLINE_MESSAGE -> {
                            long id = body.number();
                            offline.removeIf(o -> o.id() == id);
                        }
                        case CHANGE_STATUS -> {
                            me.status = (int) body.number();
                            tellWatchers(me);
                        }
                        case ADD_CONTACT -> {
                            body.number();
                            body.number();
                            String account = body.string();
                            if (!me.contacts.contains(account)) me.contacts.add(account);
                            send(out, ADD_CONTACT_ACK, 0);
                        }
                        case MODIFY_CONTACT -> {
                            body.number();
                            long flags = body.number();
                            body.number();
                            if ((flags & 1) != 0) me.contacts.remove(body.string()); // 1: removed
                        }
                        case AUTHORIZE -> {
                            Account to = accounts.get(body.string());
                            if (to != null && to.out != null) {
                                send(to.out, AUTHORIZE_ACK, me.account);
                                send(to.out, USER_STATUS, me.status, me.account);
                            }
                        }
                        default -> { } // PING, MESSAGE_RECV: no answer
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("closed: " + (me == null ? "port " + socket.getPort() : me.account));
        } finally {
            synchronized (accounts) {
                if (me != null && me.out == out) {
                    me.out = null;
                    me.status = 0;
                    tellWatchers(me);
                }
            }
        }
    }

    static Account login(OutputStream out, String account, String password, int status) {
        Account a = accounts.get(account);
        if (a == null || !a.password.equals(password)) {
            send(out, LOGIN_REJ, "Invalid login");
            return null;
        }
        a.out = out;
        a.status = status;
        send(out, LOGIN_ACK);
        send(out, USER_INFO, "MESSAGES.TOTAL", "0", "MESSAGES.UNREAD", "0", "MRIM.NICKNAME", a.nick);
        // status, one group, the group mask (flags, name), the contact mask (flags, group,
        // account, nickname, server flags, status), then the group and the contacts
        List<Object> list = new ArrayList<>(List.of(0, 1, "us", "uussuu", 0, "Contacts"));
        for (String c : a.contacts) {
            Account b = accounts.get(c);
            list.addAll(List.of(0, 0, c, b == null ? c : b.nick, 0, b == null ? 0 : b.status));
        }
        send(out, CONTACT_LIST2, list.toArray());
        for (Offline o : offline) {
            if (o.to().equals(account)) send(out, OFFLINE_MESSAGE_ACK, o.id(), 0, o.text());
        }
        tellWatchers(a);
        return a;
    }

    static void message(Account from, long flags, String to, String text) {
        Account a = accounts.get(to);
        if (a == null) return;
        if (a.out != null) send(a.out, MESSAGE_ACK, ++ids, flags, from.account, text);
        else offline.add(new Offline(++ids, to, "From: " + from.account + "\n\n" + text));
    }

    static void tellWatchers(Account a) {
        for (Account w : accounts.values()) {
            if (w.out != null && w.contacts.contains(a.account)) send(w.out, USER_STATUS, a.status, a.account);
        }
    }

    /** Numbers go as 4 bytes little-endian, strings as their cp1251 length and bytes. */
    static void send(OutputStream out, int type, Object... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object f : fields) {
            byte[] s = f instanceof String ? ((String) f).getBytes(CP1251) : null;
            body.writeBytes(u32(s == null ? ((Number) f).longValue() : s.length));
            if (s != null) body.writeBytes(s);
        }
        ByteArrayOutputStream pkg = new ByteArrayOutputStream();
        pkg.writeBytes(u32(0xdeadbeefL));
        pkg.writeBytes(u32(0x10007));
        pkg.writeBytes(u32(++sequence));
        pkg.writeBytes(u32(type));
        pkg.writeBytes(u32(body.size()));
        pkg.writeBytes(new byte[24]);
        pkg.writeBytes(body.toByteArray());
        System.out.printf("sent 0x%x %s%n", type, Arrays.toString(fields));
        try {
            out.write(pkg.toByteArray());
            out.flush();
        } catch (IOException e) {
            System.out.println("send failed: " + e);
        }
    }

    static byte[] u32(long value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    static long u32(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | (data[at + 3] & 0xFFL) << 24;
    }

    static class Body {
        final byte[] data;
        int at;

        Body(byte[] data) {
            this.data = data;
        }

        long number() {
            at += 4;
            return u32(data, at - 4);
        }

        String string() {
            int n = (int) number();
            at += n;
            return new String(data, at - n, n, CP1251);
        }
    }
}
