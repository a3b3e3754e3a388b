import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Announces the server by broadcasting its name as a UDP datagram to port 5001, and starts the
 * serverUDPlisten that takes UDP commands on the same socket.
 */
public class serverUDPspam extends Thread {
	
	public static DatagramSocket sDS;
	
	@Override
	public void run() {
		Thread.currentThread().setName("server-UDP-spam");
		DatagramPacket dp2;
		try {
			
			// UDP port 5000 does not clash with the TCP listener on the same number, because the
			// two protocols have separate port spaces.
			sDS = new DatagramSocket(server.serverPort);
			sDS.setBroadcast(true);
			new serverUDPlisten().start();
			
			// The name is read once here, so it must be set before this thread starts.
			byte[] b = server.sName.getBytes();
			// the system property broadcast replaces the broadcast address, e.g. -Dbroadcast=127.0.0.1
			dp2 = new DatagramPacket(
					 b, b.length, InetAddress.getByName(System.getProperty("broadcast", "255.255.255.255")), 5001);
			
			// announce the server name on the broadcast address every two seconds
			while (true)
			{
				Thread.sleep(2000);
				sDS.send(dp2);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}
}
