/*
 * Reads lines typed by the operator on standard input and sends each one, tagged with the server
 * name, to every slot from 0 up to server.number. It stops when stdin ends or fails.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class serverWrites extends Thread {
	
	private String sName;
	private int number;
	
	serverWrites (String sname, int number) {
		this.sName = sname;
		this.number = number;
	}
	
	@Override
	public void run() {
		try {
			Thread.currentThread().setName("Server-writes");
			BufferedReader stdIn = new BufferedReader(
					new InputStreamReader(System.in));
			String userInput = null;
			while ((userInput = stdIn.readLine()) != null) {
					for (int i = 0; i < server.number; i++)
					{
						serverRespond.send(server.sokiet[i], "(server:" + sName + ") " + userInput, number);
					}
			}
		} catch (IOException e) {
			System.out.println("serverWrites I/O error: " + e.getMessage());
		} 	
	}
}
