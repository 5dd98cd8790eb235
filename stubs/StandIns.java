/*
 * STAND-IN SERVERS, not the real ones: small replacements for the Granska tagger, the
 * decompounder and StatServ, which can't be had here. Start from the project root with
 *
 *   java stubs/StandIns.java
 *
 * Each listens on localhost at the port that Granska.properties, Decompounder.properties and
 * StatServ.properties in the working directory name. Words and punctuation are split for real;
 * lemmas and tags come from the plain rules in Rules below, not from a real tagger, and the
 * decompounder knows only the words of stubs/ordlista.txt.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandIns {

	public static void main(String[] args) throws Exception {
		Properties granska = settings("Granska.properties");
		Properties decompounder = settings("Decompounder.properties");
		Properties statserv = settings("StatServ.properties");

		int granskaPort = Integer.parseInt(granska.getProperty("port", "6150"));
		serve(granskaPort, StandIns::granska);
		System.out.println("Granska stand-in on localhost:" + granskaPort);

		Set<String> words = new HashSet<String>();
		for (String line : Files.readAllLines(Paths.get("stubs", "ordlista.txt"), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				words.add(line.trim().toLowerCase());
		int decompounderPort = Integer.parseInt(decompounder.getProperty("port", "6140"));
		serve(decompounderPort, socket -> decompounder(socket, words));
		System.out.println("Decompounder stand-in on localhost:" + decompounderPort);

		int statservPort = Integer.parseInt(statserv.getProperty("port", "8082"));
		String path = statserv.getProperty("path", "/statserv/") + statserv.getProperty("statserv_path", "FrontController");
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), statservPort), 0);
		StatServ stats = new StatServ();
		http.createContext(path, stats::handle);
		http.start();
		System.out.println("StatServ stand-in on http://localhost:" + statservPort + path);
	}

	static Properties settings(String file) throws IOException {
		Properties props = new Properties();
		if (Files.exists(Paths.get(file)))
			props.load(new FileInputStream(file));
		return props;
	}

	interface Session {
		void talk(Socket socket) throws Exception;
	}

	/** Accepts connections on a loopback port, each handled on a thread of its own. */
	static void serve(int port, Session session) throws IOException {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(() -> {
						try (Socket s = socket) {
							session.talk(s);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}).start();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		acceptor.start();
	}

	/** Granska: a line naming the mode, a line of text; answers the tokens on one line. */
	static void granska(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		String mode = in.readLine();
		String text = in.readLine();
		List<String> answer = new ArrayList<String>();
		boolean sentenceStart = true;
		for (String token : Rules.tokens(text == null ? "" : text)) {
			String tag = Rules.tag(token, sentenceStart);
			sentenceStart = tag.equals("mad");
			if ("lemmatize".equals(mode))
				answer.add(Rules.lemma(token, tag));
			else if ("lemmatag".equals(mode))
				answer.add(Rules.lemma(token, tag) + "_" + tag);
			else if ("postag".equals(mode))
				answer.add(token + "_" + tag);
			else
				answer.add(token);
		}
		PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		out.println(String.join(" ", answer));
		out.flush();
	}

	/** Decompounder: the query up to ENDQ; answers each word split into its parts. */
	static void decompounder(Socket socket, Set<String> words) throws IOException {
		// the client writes in its platform charset
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charset.defaultCharset()));
		StringBuilder query = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			int end = line.indexOf("ENDQ");
			query.append(end < 0 ? line : line.substring(0, end)).append(' ');
			if (end >= 0)
				break;
		}
		Matcher word = Pattern.compile("\\p{L}+").matcher(query.toString().trim().replaceAll("\\s+", " "));
		StringBuffer reply = new StringBuffer();
		while (word.find()) {
			List<String> parts = parts(word.group().toLowerCase(), words);
			word.appendReplacement(reply, Matcher.quoteReplacement(parts == null ? word.group() : String.join("+", parts)));
		}
		word.appendTail(reply);
		PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), Charset.defaultCharset()));
		out.println("<reply>" + reply + "</reply>");
		out.flush();
	}

	/** The fewest known words that make up the word, a linking s allowed after each; null if none. */
	static List<String> parts(String word, Set<String> words) {
		if (words.contains(word))
			return new ArrayList<String>(List.of(word));
		List<String> best = null;
		for (int i = 2; i < word.length() - 1; i++) {
			String head = word.substring(0, i);
			if (!words.contains(head))
				continue;
			for (String link : new String[] { "", "s" }) {
				if (!word.startsWith(link, i))
					continue;
				List<String> rest = parts(word.substring(i + link.length()), words);
				if (rest != null && (best == null || rest.size() + 1 < best.size())) {
					rest.add(0, head + link);
					best = rest;
				}
			}
		}
		return best;
	}

	/** StatServ: local and reference counts per module, and document sets to add to. */
	static class StatServ {
		static final Map<String, String> ELEMENT = Map.of(
				"andrist.statservmod.lemmatag.LemmaTagModule", "lemma",
				"andrist.statservmod.wordtag.WordTagModule", "word");
		/** module and set name -> the counts of each document added */
		final Map<String, List<Map<String, Integer>>> sets = new HashMap<String, List<Map<String, Integer>>>();

		synchronized void handle(HttpExchange exchange) throws IOException {
			StringBuilder response = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<stat-serv-response>\n");
			try {
				Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
				String title = text(request, "title");
				String content = text(request, "content");
				NodeList modules = request.getElementsByTagName("module");
				for (int m = 0; m < modules.getLength(); m++)
					response.append(module((Element) modules.item(m), title, content));
			} catch (Exception ex) {
				response.append(" <error-msg>" + escape(ex.toString()) + "</error-msg>\n");
			}
			response.append("</stat-serv-response>\n");
			byte[] body = response.toString().getBytes(StandardCharsets.ISO_8859_1);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}

		static String text(Document request, String element) {
			NodeList nodes = request.getElementsByTagName(element);
			return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
		}

		String module(Element module, String title, String content) {
			String name = module.getAttribute("name");
			String element = ELEMENT.get(name);
			StringBuilder out = new StringBuilder("  <module name=\"" + escape(name) + "\">\n");
			if (element == null)
				return out + "   <error-msg>Unknown module " + escape(name) + "</error-msg>\n  </module>\n";

			// counts of the document: key "form<TAB>tag"
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			int tokens = 0;
			boolean sentenceStart = true;
			for (String token : Rules.tokens(content)) {
				String tag = Rules.tag(token, sentenceStart);
				sentenceStart = tag.equals("mad");
				String form = element.equals("lemma") ? Rules.lemma(token, tag) : token;
				counts.merge(form + "\t" + tag, 1, Integer::sum);
				tokens++;
			}

			if (module.getElementsByTagName("get-local-stats").getLength() > 0) {
				out.append("   <local-stats words=\"" + tokens + "\">\n");
				for (Map.Entry<String, Integer> count : counts.entrySet())
					out.append(entry(element, count.getKey(), "tf=\"" + count.getValue() + "\""));
				out.append("   </local-stats>\n");
			}

			NodeList docsets = module.getElementsByTagName("doc-set");
			if (docsets.getLength() > 0) {
				int docs = 0, words = 0;
				Map<String, Integer> tf = new HashMap<String, Integer>(), df = new HashMap<String, Integer>();
				for (int s = 0; s < docsets.getLength(); s++) {
					for (Map<String, Integer> document : sets.getOrDefault(name + "\t" + docsets.item(s).getTextContent().trim(), List.of())) {
						docs++;
						for (Map.Entry<String, Integer> count : document.entrySet()) {
							words += count.getValue();
							tf.merge(count.getKey(), count.getValue(), Integer::sum);
							df.merge(count.getKey(), 1, Integer::sum);
						}
					}
				}
				out.append("   <reference-stats docs=\"" + docs + "\" words=\"" + words + "\">\n");
				for (String key : counts.keySet())
					out.append(entry(element, key, "tf=\"" + tf.getOrDefault(key, 0) + "\" df=\"" + df.getOrDefault(key, 0) + "\""));
				out.append("   </reference-stats>\n");
			}

			NodeList add = module.getElementsByTagName("add-stats");
			if (add.getLength() > 0) {
				String set = add.item(0).getTextContent().trim();
				List<Map<String, Integer>> documents = sets.computeIfAbsent(name + "\t" + set, k -> new ArrayList<Map<String, Integer>>());
				if ("yes".equals(((Element) add.item(0)).getAttribute("check-similarity")) && documents.contains(counts)) {
					out.append("   <error-msg>Document '" + escape(title) + "' is similar to a document already in set '" + escape(set) + "'</error-msg>\n");
				} else {
					documents.add(counts);
					out.append("   <add-stats docs=\"" + documents.size() + "\">" + escape(set) + "</add-stats>\n");
				}
			}
			return out + "  </module>\n";
		}

		static String entry(String element, String key, String counts) {
			String[] formTag = key.split("\t");
			return "    <" + element + " tag=\"" + formTag[1] + "\" " + counts + ">" + escape(formTag[0]) + "</" + element + ">\n";
		}

		static String escape(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
	}

	/** The plain rules that stand in for a tagger: closed word classes, then endings. */
	static class Rules {
		static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}]+(?:-[\\p{L}\\p{N}]+)*|[^\\s\\p{L}\\p{N}]");
		static final Map<String, String> CLOSED = new HashMap<String, String>();
		static final Map<String, String> LEMMA = new HashMap<String, String>();
		static {
			for (String w : "jag du han hon hen den det vi ni de mig dig honom henne oss er dem sig man".split(" ")) CLOSED.put(w, "pn");
			for (String w : "en ett denna detta dessa varje".split(" ")) CLOSED.put(w, "dt");
			for (String w : "i på av till med från för om under över efter mot vid hos genom utan".split(" ")) CLOSED.put(w, "pp");
			for (String w : "och eller men samt".split(" ")) CLOSED.put(w, "kn");
			for (String w : "att som när eftersom".split(" ")) CLOSED.put(w, "sn");
			for (String w : "inte också mycket här där nu då bara redan alltid".split(" ")) CLOSED.put(w, "ab");
			for (String w : "är var har hade ska skulle kan kunde vill ville blir blev får fick".split(" ")) CLOSED.put(w, "vb");
			String[] lemmas = { "är", "vara", "var", "vara", "har", "ha", "hade", "ha", "ska", "skola", "skulle", "skola",
					"kan", "kunna", "kunde", "kunna", "vill", "vilja", "ville", "vilja", "blir", "bli", "blev", "bli",
					"får", "få", "fick", "få", "mig", "jag", "dig", "du", "honom", "han", "henne", "hon", "oss", "vi",
					"dem", "de", "er", "ni", "ett", "en", "detta", "denna", "dessa", "denna" };
			for (int i = 0; i < lemmas.length; i += 2)
				LEMMA.put(lemmas[i], lemmas[i + 1]);
		}

		/** Words (with inner hyphens) and single punctuation marks. */
		static List<String> tokens(String text) {
			List<String> tokens = new ArrayList<String>();
			Matcher m = TOKEN.matcher(text);
			while (m.find())
				tokens.add(m.group());
			return tokens;
		}

		static String tag(String token, boolean sentenceStart) {
			String word = token.toLowerCase();
			if (token.matches("[.!?]"))
				return "mad";
			if (!Character.isLetterOrDigit(token.charAt(0)))
				return "mid";
			if (token.matches("\\p{N}+"))
				return "rg";
			if (CLOSED.containsKey(word))
				return CLOSED.get(word);
			if (!sentenceStart && Character.isUpperCase(token.charAt(0)))
				return "pm";
			if (word.matches(".*(ig|isk|sam|bar)[aet]?"))
				return "jj";
			if (word.length() > 3 && word.matches(".*(ade|ande|de|ar|er|at)"))
				return "vb";
			return "nn";
		}

		static String lemma(String token, String tag) {
			String word = token.toLowerCase();
			if (LEMMA.containsKey(word))
				return LEMMA.get(word);
			Function<String[], String> strip = endings -> {
				for (int i = 0; i < endings.length; i += 2)
					if (word.endsWith(endings[i]) && word.length() - endings[i].length() >= 3)
						return word.substring(0, word.length() - endings[i].length()) + endings[i + 1];
				return word;
			};
			switch (tag) {
			case "pm": return token;
			case "vb": return strip.apply(new String[] { "ande", "a", "ade", "a", "de", "a", "ar", "a", "er", "a", "at", "a" });
			case "jj": return strip.apply(new String[] { "a", "", "t", "", "e", "" });
			case "nn": return strip.apply(new String[] { "arna", "", "orna", "a", "erna", "", "or", "a", "an", "a", "en", "", "et", "" });
			default: return word;
			}
		}
	}
}
