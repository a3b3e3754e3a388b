/*
 * Serves one connected client. It reads lines until the stream ends. A line starting with "!" is a
 * command: "!name" stores a name in server.userName and announces it to the other clients, and
 * "!wow" only logs. Any other line is relayed, prefixed with the sender's name, to every other
 * slot below server.number. On a connection reset the other clients are told, and the finally
 * block closes the socket so that server can reuse the slot.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class serverThread extends Thread {
	
	private Socket socket;
	/**
	 * This client's slot index in server.sokiet and server.userName.
	 */
	private int number;
	
	serverThread (Socket socket, int number) {
		this.socket = socket;
		this.number = number;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setName(this.getName()+":server-Thread");
		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream()));
			String inputLine = null;
			while ((inputLine = in.readLine()) != null) {
				
				if (inputLine.length() > 0 && inputLine.substring(0,1).equals("!"))
				{
					System.out.println("[" + number +	"] " + socket.getInetAddress().toString().substring(1)
							+ " - sent command: " + inputLine);
					
					// Commands are cut to 20 characters, so a stored name holds at most 14
					// characters after "!name ".
					if (inputLine.length() > 20)
						inputLine = inputLine.substring(0, 20);
					
					int test = 0;
					// The length checks keep substring in range: "!name" needs more than 5
					// characters and "!wow" at least 4.
					if (inputLine.length() > 5 && inputLine.substring(1,5).equals("name"))
						test = 1;
					else if (inputLine.length() > 3 && inputLine.substring(1,4).equals("wow"))
						test = 2;
					switch (test) {
					
					case 1://name set
						if (inputLine.substring(6).length() > 20) 
							inputLine = inputLine.substring(6,26);
						System.out.println("name set for [" + number +	"] " 
								 + socket.getInetAddress().toString().substring(1) + ". It is: " 
								 + inputLine.substring(6));
						// substring(6) skips "!name" and the character after it, so "!name Bob"
						// stores "Bob".
						server.userName[number] = inputLine.substring(6);
						for (int i = 0; i < server.number; i++)
							if (number != i)
								serverRespond.send(server.sokiet[i], "[INFO] client: " + server.sokiet[number].getInetAddress()
										+ " set a name: " + server.userName[number], number);
						break;
					case 2://WOW
						System.out.println("WOW!");
						break;
					default:
						System.out.println("[WARRNING] CLIENT USED NON EXISTING COMMAND");
						break;
					}
				}
				else //broadcast message to the other clients
				{
						// userName stays null until the client sends !name, so its lines show as
						// "(null)".
						System.out.println("[" + number +	"] (" + server.userName[number] + ") " + inputLine);
						for (int i = 0; i < server.number; i++)
							 if (number != i)
							 {
							 serverRespond.send(server.sokiet[i], "(" + server.userName[number] 
								+ ") " + inputLine, number);
							 }
				}
			}
		} catch (SocketException e) {
			// Only a "Connection reset" message triggers the notice to the other clients; other
			// socket errors go straight to the finally block.
			if (e.getMessage().equals("Connection reset"))
			{
				System.out.println("[" + number +	"] (" + server.userName[number] + ") " 
						+ server.sokiet[number].getInetAddress() + " lost connection.");
				for (int i = 0; i < server.number; i++)
					if (number != i)
						serverRespond.send(server.sokiet[i], "[" + server.sokiet[number].getInetAddress()
								+ " (" + server.userName[number] + ") "
								+ e.getMessage(), number);
				this.interrupt();
			}
		} catch (UnknownHostException e) {
			System.out.println("[" + number +	"] " + e.getMessage());
		} catch (IOException e) {
			System.out.println("Timeout. Server is closing.");
		} finally {
			try {
				socket.close();//frees the slot for a later client
			} catch (IOException e) {
				System.out.println("[" + number +	"] " + e.getMessage());
			}
		}
	}
	
}
