/*
 * Runs a TCP chat server. main takes an optional host name from args[0], cut to 20 characters, and
 * runServer counts the network interfaces that are up. It then lists each address of an up
 * interface that has exactly three dots (IPv4 form), and the operator picks one by index from
 * args[1] or from the console. It starts the UDP announcer and the console writer threads, binds a
 * ServerSocket on port 5000 at that address and accepts clients in a loop. Each client socket is
 * stored in the static array sokiet at slot number and gets its own serverThread; the other thread
 * classes read these static arrays and the counter.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

public class server {
	
	/**
	 * TCP listening port; serverUDPspam also binds its UDP socket to this same number.
	 */
	protected static final int serverPort = 5000;
	
	protected static String ipAddr = "127.0.0.1";
	protected static String sName = ";)";
	/**
	 * Names set by clients with the !name command, indexed by the same slot number as sokiet.
	 */
	protected static String userName[] = new String[500];
	/**
	 * Next slot to fill, and also the exclusive upper bound that the broadcast loops in the other
	 * threads run to; volatile because those threads read it.
	 */
	protected static volatile int number = 0;
	protected static Socket sokiet[] = new Socket[500];
	protected static byte[] b = new byte[65507];
	
	public static void main(String[] args) throws IOException, NOPE 
	{	
		try {
			// With no arguments this access throws, the catch prints the usage text, and sName
			// keeps its default.
			if (args[0] != null) {
				sName = args[0];
				if (sName.length() > 20)
					sName = sName.substring(0, 20);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("arg1: HOST-NAME\narg2: pre-set active interface number");
		}
		new server().runServer(args);
	}

	/**
	 * Thrown to stop the server with a message when no usable interface exists or the next slot is
	 * still in use.
	 */
	public class NOPE extends Exception {
		private static final long serialVersionUID = 1L;
		public NOPE() {
			super();
		}
		public NOPE(String message) {
			super(message);
		}
		public NOPE(String message, Throwable cause) {
			super(message, cause);
		}
		public NOPE(Throwable cause) {
			super(cause);
		}
	}
	
	private void runServer(String[] args) throws NOPE
	{		
		try {
			// First pass counts the interfaces that are up into max, which sizes the arrays below.
			Enumeration<NetworkInterface> lista = NetworkInterface.getNetworkInterfaces();
			NetworkInterface elementos = lista.nextElement();
			List<InterfaceAddress> IPKI = elementos.getInterfaceAddresses();
			int max = 0, curr = 0, a = 0, i = 0,kropki = 0;
			boolean sorry = true;//in case there is no IPv4 interface
			while (lista.hasMoreElements())
			{
				if (elementos.isUp())
					max++;
				elementos = lista.nextElement();
				i++;
			}
			if (elementos.isUp())//the loop stops before the last interface
				max++;
			
			lista = NetworkInterface.getNetworkInterfaces();
			elementos = lista.nextElement();
			
			if (max == 0)
				throw new NOPE("THERE IS NO ONLINE INTERFACE - PROGRAM EXITS");
			
			i = 0;
			Integer[] numer = new Integer[max];//prawdziwa numeracja interfejsów sieciowych
			while (lista.hasMoreElements())
			{
				if (elementos.isUp())
				{
					numer[i] = a;
					i++;
				}
				elementos = lista.nextElement();
				a++;
			}
			
			lista = NetworkInterface.getNetworkInterfaces();
			elementos = lista.nextElement();
			a = 0;
			i = 0;
			String[] IPK = new String[max];//tablica interfejsów sieciowych (adresów IP) których używać moze server
			
			System.out.println("Type number of interface then press ENTER");
			do
			{
				// Index a walks the current interface's address list; when a passes its end, get
				// throws IndexOutOfBoundsException and the catch moves on to the next interface.
				try{
					for (int b = 0; b < IPKI.get(a).getAddress().getHostAddress().length(); b++)
					{
						String znak = IPKI.get(a).getAddress().getHostAddress().substring(b, b+1);
						if (znak.equals("."))
							kropki++;
					}
					if (kropki == 3)
					{
						if (elementos.isUp())
						{
							IPK[i] = IPKI.get(a).getAddress().getHostAddress();
							System.out.println("["+i+"]" + " is with IP: " + IPK[i]);
							sorry = false;
							i++;
						}
					}
					a++;
					kropki = 0;
				}catch (IndexOutOfBoundsException e){
					// When the enumeration is used up, curr is set past max so the loop ends.
					if (lista.hasMoreElements())
						elementos = lista.nextElement();
					else 
						curr = max + 1;
					if (elementos.isUp())
					{
						IPKI = elementos.getInterfaceAddresses();
						curr++;
					}
					kropki = 0;
					a = 0;
				}	
			}while (max >= curr);
			
			// sorry stays true only when no address passed both the dot test and the isUp test.
			if (sorry)
				throw new NOPE("THERE IS NO ONLINE IPv4 INTERFACE - PROGRAM EXITS");
			
			// Creates the shared sDS socket, then starts serverUDPlisten on it.
			new serverUDPspam().start();
			BufferedReader typed = new BufferedReader(new InputStreamReader(System.in));
			try {
				// args[1] selects one of the indexes printed above; without it, the operator types
				// the index on stdin.
				if (args[1] != null)
					ipAddr = IPK[Integer.parseInt(args[1])];
			} catch (ArrayIndexOutOfBoundsException e) {
				ipAddr = IPK[Integer.parseInt(typed.readLine().toString())];
			} 
			// Backlog of 100 pending connections, accepted only on the chosen address.
			ServerSocket serverSocket = new ServerSocket(
					serverPort, 100, InetAddress.getByName(ipAddr));
			System.out.println("Hello " + sName + ". Server started at " + ipAddr + " listening on port: " + serverPort);
			// The writer thread is given the value that number has at this moment, before any
			// client has connected.
			new serverWrites(sName, number).start();
			while (true) {
				Socket clientSocket = serverSocket.accept();
				// Slot numbers wrap from 499 back to 0; if that slot's socket is still open, the
				// new client is told so and the server stops with NOPE.
				if (number > 499)
					number = 0;
				// A slot is reused only once its previous socket is closed, which serverThread
				// does when its client ends.
				if (sokiet[number] != null) {
					if (sokiet[number].isClosed())
					{
						newClient(clientSocket);
					}
					else {
						PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
						out.println("ALL SERVER SOCKETS BUSY! TRY AGAIN LATER");
						clientSocket.close();
						throw new NOPE("ALL SOCKETS BUSY! - CAN'T CREATE NEW INSTANCE");
					}
				}
				else 
					newClient(clientSocket);
			}
		} catch (SocketException e) {
			System.out.println(e.getMessage());
		} catch (UnknownHostException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			// Any other I/O failure, including one while reading the typed index, prints this
			// message and runServer returns.
			System.out.println("Timeout. Server is closing.");
		}
	}
	
	/**
	 * Stores the socket, starts its handler, tells the clients in lower slots, and only then
	 * increments number. For example, with slots 0 to 2 filled, the new client goes into slot 3,
	 * slots 0, 1 and 2 are informed, and number becomes 4.
	 */
	private void newClient(Socket clientSocket)
	{
		sokiet[number] = clientSocket;
		new serverThread(clientSocket, number).start(); //start the handler thread for this client
		System.out.println( "[" + number +	"]" + " Connection from " + clientSocket.getInetAddress() + " on port " 
				+ clientSocket.getPort() + " established." );
		for (int i = 0; i < number; i++)
			if (number != i)
				serverRespond.send(sokiet[i], "[INFO] new client connected: " 
					+ clientSocket.getInetAddress(), number); 
		number++;
	}
	
}
