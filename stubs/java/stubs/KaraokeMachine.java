// Stand-in: the karaoke machine, a device that receives the app's UDP datagrams.
package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the karaoke machine, a device: it receives the app's datagrams on UDP
 * 127.0.0.1:36430 and prints each ("a" reserve, "d" insert, "c" command).
 */
public class KaraokeMachine extends Thread {
	private final DatagramSocket socket;
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	KaraokeMachine() throws Exception {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 36430));
		setDaemon(true);
	}

	@Override
	public void run() {
		byte[] buf = new byte[256];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String message = new String(buf, 0, packet.getLength(), StandardCharsets.US_ASCII);
				received.add(message);
				System.out.println("karaoke machine: " + describe(message));
			} catch (Exception e) {
				return;
			}
		}
	}

	static String describe(String message) {
		String rest = message.substring(1);
		switch (message.charAt(0)) {
		case 'a':
			return "reserve " + rest;
		case 'd':
			return "insert " + rest;
		case 'c':
			return "command " + rest;
		default:
			return "unknown " + message;
		}
	}

	/** The next datagram received, or null when none comes within the time. */
	public String next(long millis) throws InterruptedException {
		return received.poll(millis, TimeUnit.MILLISECONDS);
	}

	public void clear() {
		received.clear();
	}
}
