package moj.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends dated entries, one per line, to the file logfile.log.
 */
public class Logger {
	private final String _logfile;

	/**
	 * The ".log" suffix keeps the log apart from a file of the same name, such as an index.
	 */
	public Logger(String logfile) {
		_logfile = logfile + ".log";
	}

	/**
	 * Writes the formatted entry to the log file and returns it, so callers can print it too.
	 */
	public synchronized String logEntry(String entry) {
		String line = formatEntry(entry);
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(_logfile, true));
			pw.println(line);
			pw.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return line;
	}

	public String formatEntry(String entry) {
		return new Date() + " " + entry;
	}
}
