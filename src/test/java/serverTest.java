import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One server, started with a name longer than 20 characters and 127.0.0.1 typed at its listing,
 * driven by line clients, console lines and datagrams on 127.0.0.1.
 */
class serverTest {

	/**
	 * The first 20 characters of the start argument; the expected greeting and console-message
	 * prefixes are built from it.
	 */
	static final String NAME = "abcdefghijklmnopqrst";
	static serverConsole server;
	static String started;

	/** A line client on 127.0.0.1:5000, made once the server has logged its connection. */
	static class client {
		final Socket s = new Socket("127.0.0.1", 5000);
		final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		final PrintWriter out = new PrintWriter(s.getOutputStream(), true);

		client() throws Exception {
			s.setSoTimeout(10000);
			server.await(" Connection from /127.0.0.1 on port " + s.getLocalPort() + " established.");
		}

		/** Skips the lines this client gets until line comes. */
		void expect(String line) throws IOException {
			// At end of stream readLine gives null, which never equals line, so assertNotNull
			// fails instead of looping forever.
			for (String got; !line.equals(got = in.readLine()); )
				assertNotNull(got, "connection closed before: " + line);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// 20 + 6 = 26 characters, so the greeting shows the cut.
		server = new serverConsole(NAME + "uvwxyz");
		started = server.pick();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void startsWithTheNameCutTo20() {
		assertEquals("Hello " + NAME + ". Server started at 127.0.0.1 listening on port: 5000", started);
	}

	@Test
	void earlierClientsHearOfANewOne() throws Exception {
		client a = new client(), b = new client();
		// Only a was connected before b joined, so a gets the announcement.
		a.expect("[INFO] new client connected: /127.0.0.1");
	}

	@Test
	void chatGoesToTheOthersAndTheConsole() throws Exception {
		client a = new client(), b = new client();
		b.out.println("hello from b");
		// A client that never sent !name shows as (null).
		a.expect("(null) hello from b");
		server.await("] (null) hello from b");
	}

	@Test
	void nameIsSetFromTheCommandCutTo20() throws Exception {
		client a = new client(), b = new client();
		// This line is 24 characters; cut to 20 it leaves the 14-character name bobbobbobbobbo.
		b.out.println("!name bobbobbobbobbobbob");
		server.await(" 127.0.0.1. It is: bobbobbobbobbo");
		a.expect("[INFO] client: /127.0.0.1 set a name: bobbobbobbobbo");
		b.out.println("hi");
		a.expect("(bobbobbobbobbo) hi");
	}

	@Test
	void wowAndUnknownCommands() throws Exception {
		client a = new client();
		a.out.println("!wow");
		server.await("WOW!");
		a.out.println("!nope");
		server.await("[WARRNING] CLIENT USED NON EXISTING COMMAND");
	}

	@Test
	void consoleLineGoesToEveryClient() throws Exception {
		// the server counts b's slot only after logging it: c's join shows that it has
		client a = new client(), b = new client(), c = new client();
		server.type("from the console");
		a.expect("(server:" + NAME + ") from the console");
		b.expect("(server:" + NAME + ") from the console");
	}

	@Test
	void resetConnectionIsReported() throws Exception {
		client a = new client(), b = new client();
		b.out.println("!name gone");
		server.await("It is: gone");
		// A linger time of 0 makes close send a reset, so the server reads a reset rather than end
		// of stream.
		b.s.setSoLinger(true, 0);
		b.s.close();
		server.await("] (gone) /127.0.0.1 lost connection.");
		a.expect("[/127.0.0.1 (gone) Connection reset");
	}

	@Test
	void nameIsAnnouncedToPort5001() throws Exception {
		try (DatagramSocket ds = new DatagramSocket(new InetSocketAddress("127.0.0.1", 5001))) {
			ds.setSoTimeout(10000);
			DatagramPacket dp = new DatagramPacket(new byte[100], 100);
			ds.receive(dp);
			assertEquals(NAME, new String(dp.getData(), 0, dp.getLength()));
			// The announcement comes from port 5000.
			assertEquals(5000, dp.getPort());
		}
	}

	@Test
	void udpCommandsAreTakenOneAfterAnother() throws Exception {
		try (DatagramSocket ds = new DatagramSocket()) {
			for (String command : new String[] {"TEST", "NOPE", "TEST"}) {
				byte[] b = command.getBytes();
				ds.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 5000));
				// Waiting for each log line before sending the next datagram keeps the commands in
				// order.
				server.await("127.0.0.1 - sent command: " + command);
				server.await(command.equals("TEST") ? "WORKED!" : "[WARRNING] CLIENT USED NON EXISTING COMMAND");
			}
		}
	}
}
