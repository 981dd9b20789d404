package multime;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Stand-in for the MultiME host: notes the classes it loads, and its main starts the MIDlet named
 * by its argument, then pauses, resumes and ends it on the lines pause, start and exit read from
 * standard input (end of input is exit).
 */
public class MultiME {
	public static PrintStream out = System.out;
	public static final Vector loaded = new Vector();

	public static void classLoaded(String name) {
		loaded.addElement(name);
	}

	public static void main(String[] args) throws Exception {
		FakeMIDlet midlet = (FakeMIDlet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		midlet.startApp();
		out.println("started");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("exit");) {
			if (line.trim().equals("pause")) {
				midlet.pauseApp();
				out.println("paused");
			} else if (line.trim().equals("start")) {
				midlet.startApp();
				out.println("started");
			}
		}
		midlet.destroyApp(true);
		out.println("destroyed");
	}
}
