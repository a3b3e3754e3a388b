import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The server run as its users run it: a child process with -Dbroadcast=127.0.0.1, its console read
 * line by line and typed into.
 */
class serverConsole {

	private final Process p;
	private final PrintWriter in;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

	serverConsole(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-Dbroadcast=127.0.0.1", "-cp", "target/classes", "server"));
		cmd.addAll(List.of(args));
		// Merging stderr into stdout lets await see error lines too, and one reader drains both so
		// the child never stalls on a full pipe.
		p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		in = new PrintWriter(p.getOutputStream(), true);
		BufferedReader out = p.inputReader();
		Thread t = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null; )
					lines.add(line);
			} catch (IOException e) {
				// the process was stopped
			}
		});
		// A daemon reader never keeps the test JVM alive after the tests end.
		t.setDaemon(true);
		t.start();
	}

	/** Skips console lines until one contains part, and returns it. */
	String await(String part) throws InterruptedException {
		// Skipped lines are consumed, so a later await only sees lines printed after this match.
		// It fails once 10 seconds pass with no new line.
		for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null; )
			if (line.contains(part))
				return line;
		return fail("the console never printed: " + part);
	}

	/** Types the index listed for 127.0.0.1 and returns the line that says the server started. */
	String pick() throws InterruptedException {
		String k = await("] is with IP: 127.0.0.1");
		type(k.substring(1, k.indexOf(']')));
		return await(" Server started at ");
	}

	void type(String line) {
		in.println(line);
	}

	void stop() throws InterruptedException {
		p.destroy();
		p.waitFor();
	}
}
