import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * A server started without arguments: usage, the default name, a freed slot taken again once the
 * slots wrap, and a client refused when its slot is still open.
 */
class serverNoNameTest {

	@Test
	void usageDefaultNameAndSlotReuse() throws Exception {
		serverConsole server = new serverConsole();
		// 500 sockets take every slot, numbered 0 to 499, so the late socket below finds none
		// free.
		Socket[] clients = new Socket[500];
		try {
			server.await("arg1: HOST-NAME");
			server.await("arg2: pre-set active interface number");
			assertEquals("Hello ;). Server started at 127.0.0.1 listening on port: 5000", server.pick());
			for (int i = 0; i < clients.length; i++)
				clients[i] = new Socket("127.0.0.1", 5000);
			server.await("[499] Connection from");
			clients[499].setSoTimeout(10000);
			// A zero linger makes close send a reset, which the server logs as a lost connection.
			clients[0].setSoLinger(true, 0);
			clients[0].close();
			server.await("[0] (null) /127.0.0.1 lost connection.");
			// Waits until the loss notice reaches another client before reusing the slot.
			new BufferedReader(new InputStreamReader(clients[499].getInputStream())).readLine();
			Thread.sleep(200);// the handler closes slot 0 right after telling the others
			clients[0] = new Socket("127.0.0.1", 5000);
			// The new socket is matched by its local port, which shows the freed slot 0 was handed
			// out again.
			server.await("[0] Connection from /127.0.0.1 on port " + clients[0].getLocalPort() + " established.");
			try (Socket late = new Socket("127.0.0.1", 5000)) {
				late.setSoTimeout(10000);
				assertEquals("ALL SERVER SOCKETS BUSY! TRY AGAIN LATER",
						new BufferedReader(new InputStreamReader(late.getInputStream())).readLine());
			}
			server.await("ALL SOCKETS BUSY! - CAN'T CREATE NEW INSTANCE");
		} finally {
			for (Socket s : clients)
				if (s != null)
					s.close();
			server.stop();
		}
	}
}
