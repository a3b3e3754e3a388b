/*
 * Writes one line to a given client socket through an auto-flushing PrintWriter; I/O errors are
 * printed with an "sR" prefix instead of being thrown, so a broadcast loop continues to the next
 * client.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class serverRespond{
	public static void send(Socket socket, String userInput, int number) 
	{
		try {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			if (server.userName[number] != null)
				out.println(userInput);
			else {
				out.println(userInput);
			}
		} catch (SocketException e) {
			System.out.println("sR " + e.getMessage());
		} catch (UnknownHostException e) {
			System.out.println("sR " + e.getMessage());
		} catch (IOException e) {
			System.out.println("sR " + e.getMessage());
		}
	}
}
