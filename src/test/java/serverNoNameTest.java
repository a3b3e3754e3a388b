import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * A server started without arguments: usage, the default name, and the 501st client refused.
 */
class serverNoNameTest {

	@Test
	void usageDefaultNameAndAllSlotsBusy() throws Exception {
		serverConsole server = new serverConsole();
		Socket[] clients = new Socket[500];
		try {
			server.await("arg1: HOST-NAME");
			server.await("arg2: pre-set active interface number");
			assertEquals("Hello ;). Server started at 127.0.0.1 listening on port: 5000", server.pick());
			for (int i = 0; i < clients.length; i++)
				clients[i] = new Socket("127.0.0.1", 5000);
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
