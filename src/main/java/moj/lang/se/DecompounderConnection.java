package moj.lang.se;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Properties;

import moj.util.FileTools;

/**
 * Decompounder connection.<br>
 * <br>
 * <b>Information:</b><br>
 * A connection to the Decompounder.
 */
public class DecompounderConnection {
	private String _host = "skrutten.nada.kth.se";
	/**
	 * These defaults are used only by the no-argument constructor.
	 */
	private int _port = 6140;


	/**
	 * Constructor.
	 */
	public DecompounderConnection(String host, int port) {
		_host = host;
		_port = port;
	}


	/**
	 * Constructor. Takes host and port from Decompounder.properties in the working directory when
	 * that file exists.
	 */
	public DecompounderConnection() {
		Properties props = new Properties();
		try {
			props.load(new FileInputStream("Decompounder.properties"));
		} catch (FileNotFoundException e) {
			// Keep defaults
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		_host = props.getProperty("host", _host);
		_port = Integer.parseInt(props.getProperty("port", "" + _port));
	}


	/**
	 * Connects to the decompounder and decompounds the text.
	 *
	 * @param text
	 *      the text to decompound
	 *
	 * @return
	 *      the decompounded text, or null on error
	 */
	public String decompound(String text) {
		try {
			Socket sock = new Socket(_host, _port);
			PrintStream output = new PrintStream(sock.getOutputStream());
			BufferedReader input = new BufferedReader(	new InputStreamReader(sock.getInputStream()));

			String line;
			StringBuffer out = new StringBuffer();
			// The query ends with the ENDQ marker. Reading then blocks until the server closes the
			// connection, since no timeout is set.
			output.println(text + " ENDQ");
			while ((line = input.readLine()) != null) {
				// Every reply line gets a trailing space before the newline.
				out.append(line + " \n");
			}

			input.close();
			output.close();

			// Removes both <reply> and </reply> along with the whitespace after them.
			return out.toString().replaceAll("<.?reply>\\s*", "");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any connection or I/O failure prints the stack trace and yields null, so callers get
			// null rather than an exception.
			return null;
		}
	}


	/**
	 * Main method.
	 *
	 * @param args
	 *      command-line arguments
	 */
	public static void main(String[] args) {
		if (args.length > 0) {
			DecompounderConnection dc = new DecompounderConnection();
			if (args[0].compareToIgnoreCase("DEMO") == 0) {
				System.out.println(dc.decompound("barnvagnshjul husbilstak tomteverkstadsgolv"));
			} else if (args[0].compareToIgnoreCase("FILE") == 0) {
				// FILE and WORD modes both need a second argument.
				System.out.println(dc.decompound(FileTools.readFile2String(args[1])));
			} else if (args[0].compareToIgnoreCase("WORD") == 0) {
				System.out.println(dc.decompound(args[1]));
			} else {
				System.out.println("Unknown mode: " + args[0]);
			}
		} else {
			System.out.println("*** DecompounderConnection ***");
			System.out.println("Usage: moj.lang.se.DecompounderConnection <FILE|WORD|DEMO> <file|word>");
			System.out.println("<FILE|WORD|DEMO> : decompound words in a file, given word, or print demo output");
			System.out.println("<file|word> : file to decompound the words in, or word to decompound");
		}
	}

}
