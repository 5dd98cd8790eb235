package moj.lang.se;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Granska connection.<br>
 * <br>
 * <b>Information:</b><br>
 * A connection to the Granska tagger. A request is one line naming the mode (tokenize, lemmatize,
 * lemmatag or postag) and one line of text, in UTF-8; the answer is the tokens separated by single
 * spaces, after which the server closes the connection.
 */
public class GranskaConnection {
	private String _host = "localhost";
	/**
	 * These defaults are used only by the no-argument constructor without Granska.properties.
	 */
	private int _port = 6150;


	/**
	 * Constructor.
	 */
	public GranskaConnection(String host, int port) {
		_host = host;
		_port = port;
	}


	/**
	 * Constructor. Takes host and port from Granska.properties in the working directory when that
	 * file exists.
	 */
	public GranskaConnection() {
		Properties props = new Properties();
		try {
			props.load(new FileInputStream("Granska.properties"));
		} catch (FileNotFoundException e) {
			// Keep defaults
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		_host = props.getProperty("host", _host);
		_port = Integer.parseInt(props.getProperty("port", "" + _port));
	}


	/**
	 * @return the tokens of the text, or null on error
	 */
	public String tokenize(String text) {
		return request("tokenize", text);
	}


	/**
	 * @return the lemma of each token, or null on error
	 */
	public String lemmatize(String text) {
		return request("lemmatize", text);
	}


	/**
	 * @return lemma_tag for each token, or null on error
	 */
	public String lemmaTag(String text) {
		return request("lemmatag", text);
	}


	/**
	 * @return word_tag for each token, or null on error
	 */
	public String posTag(String text) {
		return request("postag", text);
	}


	private String request(String mode, String text) {
		try {
			Socket sock = new Socket(_host, _port);
			PrintWriter output = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8));
			BufferedReader input = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));

			output.println(mode);
			output.println(text.replaceAll("\\s+", " "));
			output.flush();
			String line;
			StringBuffer out = new StringBuffer();
			while ((line = input.readLine()) != null) {
				out.append(line + " ");
			}

			input.close();
			output.close();
			return out.toString().trim().replaceAll("\\s+", " ");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

}
