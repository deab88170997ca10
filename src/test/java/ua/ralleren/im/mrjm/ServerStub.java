package ua.ralleren.im.mrjm;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs stubs/MrimServer.java over the test accounts once for the whole test JVM, and logs
 * MrimProtocol clients in to it. Each test logs its clients out, since MrimListener ends the JVM
 * when the server closes a connection.
 */
public class ServerStub {

    private static Process server;

    private static synchronized void start() throws IOException {
        // There is one server for the whole JVM, and synchronized keeps two tests from starting
        // two.
        if ( server != null ) return;
        // Port "0" makes the stub pick a free port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MrimServer.java", "0",
                "src/test/resources/accounts.txt").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The stub's first line ends with its port, which is taken as the last word.
        String line = out.readLine();
        System.setProperty("mrim.host", "127.0.0.1");
        System.setProperty("mrim.port", line.substring(line.lastIndexOf(' ') + 1));
        // This drains the stub's output so that it cannot block on a full pipe; it is a daemon so
        // it does not keep the JVM alive.
        Thread echo = new Thread(() -> out.lines().forEach(System.out::println));
        echo.setDaemon(true);
        echo.start();
    }

    /**
     * Logs in with the password "pw" and returns once the contact list is in the roster. As in
     * LoginScreen, the caller adds its listeners before, while no packet has come yet.
     */
    public static MrimProtocol login(MrimProtocol protocol, String account) throws Exception {
        start();
        CountDownLatch listed = new CountDownLatch(1);
        // Added before login so that the first roster change, the contact list, releases the
        // latch.
        protocol.addRosterListener(listed::countDown);
        protocol.login(account, "pw");
        assertTrue(listed.await(10, TimeUnit.SECONDS));
        return protocol;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 polls 100 ms apart, about 10 seconds; the final call decides the assertion.
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
        assertTrue(condition.call());
    }

}
