/*
 * Receives one UDP datagram on serverUDPspam's shared socket sDS, decodes it as UTF-8, logs it and
 * matches it against the only known command "TEST". It then starts a fresh listener thread to wait
 * for the next datagram.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public class serverUDPlisten extends Thread {

	/**
	 * 65507 bytes is the largest UDP payload over IPv4, so any datagram fits.
	 */
	private static byte[] b = new byte[65507];
		
	@Override
	public void run() {
		Thread.currentThread().setName("serverUDPlisten-COMMANDS");
		try {
			
			DatagramPacket dp = new DatagramPacket(b, 0, b.length);
			// Blocks until a datagram arrives; serverUDPspam creates sDS before it starts this
			// thread.
			serverUDPspam.sDS.receive(dp);
			String tekst = new String(dp.getData(), 0, dp.getLength(), Charset.forName("UTF-8"));
			System.out.println(dp.getAddress().toString().substring(1) + " - sent command: " + tekst);
			
			if (tekst.length() > 20)
				tekst = tekst.substring(0, 20);
				switch (tekst) {
				case "TEST":
					System.out.println("WORKED!");
					break;

				default:
					System.out.println("[WARRNING] CLIENT USED NON EXISTING COMMAND");
					break;
				}
			}catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		new serverUDPlisten().start();
		Thread.currentThread().interrupt();
	}
	
}
