/*
 * Reads packets from the server on its own thread. Each pass reads a 44-byte header, then the body
 * whose length sits at header offset 16, decodes the leading body fields in the order PackageInfo
 * lists for that type, and either hands the result to MrimProtocol or answers it directly. A
 * HELLO_ACK starts the Pinger, which sends PING packets through the same MrimProtocol until its
 * socket is closed. Any exception ends the loop and the thread.
 */
package ua.ralleren.im.mrjm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import ua.ralleren.im.Contact;

public class MrimListener extends Thread {

	
	protected InputStream stream;
	protected MrimProtocol protocol;

	public MrimListener(InputStream stream, MrimProtocol protocol) {
		this.stream = stream;
		this.protocol = protocol;
	}

	@Override
	public void run() {
		byte[] pkg = new byte[44];
		BufferedInputStream stream = new BufferedInputStream(this.stream);
		try {
			for (;;) {
				// Every packet costs at least this 300 ms pause, so a burst of ten packets takes
				// three seconds or more to drain.
				Thread.sleep(300);
				int got = 0, r;
				while (got < 44 && (r = stream.read(pkg, got, 44 - got)) > 0) got += r;
				// A read may return fewer bytes than asked, so the loop above keeps going until
				// the whole header is in. A return of 0 or -1 stops it early, and the shortfall
				// ends the whole process here.
				if (got < 44) {
					System.out.println("R: closed!");
					System.exit(1);
				}

				System.out.println(MrimUtils.showPackage(pkg));

				long size = MrimUtils.getSize(pkg);
				// A header with no body is logged but never dispatched, even when its type is
				// known.
				if (size == 0)
					continue;

				if (size < 0 || size > Integer.MAX_VALUE - 8) {
					throw (new IOException("Invalid package size: " + size));
				}

				int l = (int) size;

				// The body is read before the type lookup, so an unknown type still consumes its
				// bytes and the next header starts at the right place.
				byte[] data = readData(stream, l);

				PackageInfo info = PackageInfo.getPackageInfo(MrimUtils.getType(pkg));
				
				if (info == null) continue;

				PackageData content[] = new PackageData[info.getFields().length];

				// Fields sit back to back: a NumberData takes 4 bytes and a StringData takes 4
				// plus its text, so l walks forward. For a USER_STATUS body 01 00 00 00 03 00 00
				// 00 a b c, the fields start at 0 and 4 and l ends at 11. Bytes past the declared
				// fields stay only in data.
				l = 0;
				for (int i = 0; i < info.getFields().length; i++) {
					content[i] = info.getFields()[i].equals(NumberData.class) ? new NumberData(
							data, l)
							: new StringData(data, l);
					l += content[i].length();
					System.out.print(content[i] + " | ");
				}

				System.out.println();
				MrimPackage p = new MrimPackage(info, content);
				switch ((int) info.getCode()) {
				// The first DWORD of HELLO_ACK is the ping interval in seconds, and Pinger turns
				// it into milliseconds.
				case PackageInfo.HELLO_ACK:
					(new Pinger(MrimUtils.stripLong(data, 0))).start();
					protocol.sendLogin(p);
					break;
				case PackageInfo.USER_STATUS: {
					String n = content[1].toString();
					Contact c = protocol.getRoster().getContact(n);
					// The status number indexes Contact.Status by ordinal, so the enum order must
					// match the server's numbering. A number past the last constant throws and
					// ends this thread.
					Contact.Status s = Contact.Status.values()[(int) ((NumberData) content[0])
							.getNumber()];
					if (c == null)
						break;
					c.setStatus(s);
					protocol.fireRosterChanged();
				}
					break;
				case PackageInfo.CONTACT_LIST2:
					protocol.gotContactList(p, data);
					break;
				case PackageInfo.MESSAGE_ACK:
					protocol.gotMessage(p);
					// The reply carries the sender string and the first DWORD, in the {s, n} order
					// that MESSAGE_RECV declares.
					protocol.sendPackage(new MrimPackage(PackageInfo.MESSAGE_RECV,
							new PackageData[]{content[2], content[0]}));
					break;
				case PackageInfo.OFFLINE_MESSAGE_ACK:
					protocol.gotOfflineMessage(p);
					// Sends back the two leading DWORDs of the offline message, matching
					// DELETE_OFFLINE_MESSAGE's {n, n} layout.
					protocol.sendPackage(new MrimPackage(PackageInfo.DELETE_OFFLINE_MESSAGE,
							new PackageData[]{content[0], content[1]}));
					break;
				case PackageInfo.USER_INFO:
					protocol.gotSelfInfo(p);
					break;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static byte[] readData(InputStream in, int size) throws IOException {
		// readData is reached only with a size above zero. The buffer is capped at 8192 bytes
		// while the output stream grows to the full body.
		int chunk = Math.min(size, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
		byte[] buf = new byte[chunk];
		int remaining = size;
		while (remaining > 0) {
			// Asks for no more than is left, so bytes of the next header are never taken from the
			// stream.
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw (new IOException("Broken conncetion!"));
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * The socket is captured from protocol.socket once, when the Pinger is created. The loop
	 * checks that socket after each sleep and stops once it is closed; an interrupt ends it with a
	 * stack trace.
	 */
	class Pinger extends Thread {
		private long time;
		private Socket socket = protocol.socket;
		
		Pinger(long t) { time = t*1000; }
		
		@Override
		public void run() {
			try {
				for (;;) {
					Thread.sleep(time);
					if (socket.isClosed()) break;
					protocol.sendPackage(new MrimPackage(PackageInfo.PING));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
}
