package moj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Helpers for the tests: run a main and keep what it prints, start a program in a JVM of its
 * own, and start the stand-in servers of stubs/ unless they already run.
 */
public class TestTools {

	public interface Main {
		void run() throws Exception;
	}

	/** Runs the code and returns what it printed on System.out. */
	public static String out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString("UTF-8");
	}

	public static File write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Starts a class's main in a JVM of its own, on the test classpath, output merged. */
	public static Process java(String... classAndArgs) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(classAndArgs));
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	private static Process standIns = null;

	/** Starts java stubs/StandIns.java, unless its ports already answer, and waits for it. */
	public static synchronized void startStandIns() throws Exception {
		int[] ports = { port("Granska.properties"), port("Decompounder.properties"), port("StatServ.properties") };
		if (standIns == null && !listening(ports)) {
			standIns = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandIns.java")
					.redirectErrorStream(true).redirectOutput(new File("target/stand-ins.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(standIns::destroy));
		}
		for (int i = 0; i < 600 && !listening(ports); i++)
			Thread.sleep(100);
		if (!listening(ports))
			throw new IllegalStateException("stand-ins did not start, see target/stand-ins.log");
	}

	private static int port(String propertiesFile) throws IOException {
		Properties props = new Properties();
		props.load(new FileInputStream(propertiesFile));
		return Integer.parseInt(props.getProperty("port"));
	}

	private static boolean listening(int[] ports) {
		for (int port : ports) {
			try (Socket socket = new Socket("localhost", port)) {
				// answers
			} catch (IOException ex) {
				return false;
			}
		}
		return true;
	}
}
