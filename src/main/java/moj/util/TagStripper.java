/*
 * Turns HTML into plain text, and converts between raw characters and their escaped or named
 * forms. stripHTML feeds the input through the Swing HTML parser, whose callbacks append text to
 * one shared buffer and turn block and line-breaking tags into line separators. Static helpers use
 * precompiled patterns to swap the four XML-special characters for entities and back. Two maps,
 * built on first use, pair the C0 and C1 control characters with their mnemonic names, so text can
 * have control characters blanked to spaces or spelled out by name.
 */
package moj.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class TagStripper {

	/**
	 * Entity patterns; the raw-character patterns below mirror them one for one.
	 */
	public static final Pattern xlt = Pattern.compile("&lt;");
	public static final Pattern xgt = Pattern.compile("&gt;");
	public static final Pattern xamp = Pattern.compile("&amp;");
	public static final Pattern xquot = Pattern.compile("&quot;");
	public static final Pattern xaring = Pattern.compile("&aring;");
	public static final Pattern xauml = Pattern.compile("&auml;");
	public static final Pattern xouml = Pattern.compile("&ouml;");
	public static final Pattern xAring = Pattern.compile("&Aring;");
	public static final Pattern xAuml = Pattern.compile("&Auml;");
	public static final Pattern xOuml = Pattern.compile("&Ouml;");
	
	/**
	 * alt, agt, aamp and aquot drive toXMLentities; xlt, xgt, xquot and xamp drive
	 * fromXMLentities.
	 */
	public static final Pattern alt = Pattern.compile("<");
	public static final Pattern agt = Pattern.compile(">");
	public static final Pattern aamp = Pattern.compile("&");
	public static final Pattern aquot = Pattern.compile("\"");
	public static final Pattern aring = Pattern.compile("å");
	public static final Pattern auml = Pattern.compile("ä");
	public static final Pattern ouml = Pattern.compile("ö");
	public static final Pattern Aring = Pattern.compile("Å");
	public static final Pattern Auml = Pattern.compile("Ä");
	public static final Pattern Ouml = Pattern.compile("Ö");
	
	/**
	 * Both maps stay null until the first call that needs them fills them; a null value means the
	 * map has not been built yet.
	 */
	private static Map<String, String> cc2name = null;
	private static Map<String, String> name2cc = null;

	// Makes the protected HTMLEditorKit.getParser() reachable from this class.
	private class ParserGetter extends HTMLEditorKit {
		private static final long serialVersionUID = 2883160159008600523L;

		public Parser getParser() {
			return super.getParser();
		}
	}

	/**
	 * Collects the parser's text into the caller's buffer and adds whitespace at tag boundaries so
	 * that words from adjacent elements do not run together.
	 */
	private class LineBreakingTagStripper extends HTMLEditorKit.ParserCallback {
		private StringBuffer _strbuf;
		private String _lineSeparator;

		public LineBreakingTagStripper(StringBuffer out) {
			// Uses the system line separator, or "\r\n" when that property is unset.
			this(out, System.getProperty("line.separator", "\r\n"));
		}

		public LineBreakingTagStripper(StringBuffer out, String lineSeparator) {
			_strbuf = out;
			_lineSeparator = lineSeparator;
		}

		/**
		 * Appends text exactly as the parser delivers it; start tags are not overridden, so
		 * opening a block adds nothing.
		 */
		public void handleText(final char[] text, final int position) {
			_strbuf.append(text);
		}

		public void handleEndTag(HTML.Tag tag, final int position) {
			// Closing a block tag leaves a blank line; for example "a</p>b" gives "a", two
			// separators, then "b".
			if (tag.isBlock()) {
				_strbuf.append(_lineSeparator);
				_strbuf.append(_lineSeparator);
			} else if (tag.breaksFlow())
				_strbuf.append(_lineSeparator);
		}

		/**
		 * Void elements go through this method. A flow-breaking one such as br adds one separator,
		 * and any other adds a single space, so "x<img>y" reads "x y".
		 */
		public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes,
				final int position) {
			if (tag.isBlock()) {
				_strbuf.append(_lineSeparator);
				_strbuf.append(_lineSeparator);
			} else if (tag.breaksFlow())
				_strbuf.append(_lineSeparator);
			else
				_strbuf.append(' ');
		}
	}

	public String stripHTML(String htmltext) {
		StringReader input = new StringReader(htmltext);
		return stripHTML(input);
	}

	/**
	 * Drives a fresh parser and callback on each call, so separate calls share no state. The
	 * result is whatever the buffer holds when parsing ends.
	 */
	public String stripHTML(Reader htmltext) {
		StringBuffer strbuf = new StringBuffer();
		ParserGetter kit = new ParserGetter();
		HTMLEditorKit.Parser parser = kit.getParser();
		HTMLEditorKit.ParserCallback callback = new LineBreakingTagStripper(
				strbuf);
		try {
			// The third argument is false, so a charset declaration inside the document is not
			// ignored.
			parser.parse(htmltext, callback, false);
		} catch (IOException ex) {
			// On a read error, the error is printed and the text gathered so far is returned
			// instead of an exception.
			System.err.println(ex);
		}
		return strbuf.toString();
	}
	/**
	 * The ampersand must be escaped first. Otherwise "<" would become "&lt;" and then "&amp;lt;".
	 */
	public static String toXMLentities(String text){
		// Every pattern is a literal, and the replacement strings contain no '$' or '\', so
		// replaceAll inserts them verbatim; for example 'a<b "c"' becomes 'a&lt;b &quot;c&quot;'.
		Matcher matcher = aamp.matcher(text);
		text = matcher.replaceAll("&amp;");
		matcher = alt.matcher(text);
		text = matcher.replaceAll("&lt;");
		matcher = agt.matcher(text);
		text = matcher.replaceAll("&gt;");
		matcher = aquot.matcher(text);
		text = matcher.replaceAll("&quot;");
		return text;
	}
	/**
	 * The ampersand is decoded last, so "&amp;lt;" comes out as the literal "&lt;" and not as "<".
	 */
	public static String fromXMLentities(String text){
		// Only these four entities are decoded; a named entity such as "&auml;" passes through
		// unchanged.
		Matcher matcher = xlt.matcher(text);
		text = matcher.replaceAll("<");
		matcher = xgt.matcher(text);
		text = matcher.replaceAll(">");
		matcher = xquot.matcher(text);
		text = matcher.replaceAll("\"");
		matcher = xamp.matcher(text);
		text = matcher.replaceAll("&");
		return text;
	}
	/**
	 * Replaces each mapped control character with one space, so the length of the text is kept;
	 * "a\tb" becomes "a b". Line feed (10) and carriage return (13) are not in the map, so line
	 * breaks survive.
	 */
	public static String removeControlCodes(String text){
		if(cc2name == null){
			populatecc2name();
		}
		// Iteration order of the HashMap does not matter here, because every key is a distinct
		// single character and every replacement is the same space.
		for(String cc : cc2name.keySet()){
			// Each key is one control character, and used as a regex it matches only that
			// character.
			Pattern p = Pattern.compile(cc);
			Matcher m = p.matcher(text);
			text = m.replaceAll(" ");
		}
		return text;
	}
	/**
	 * Spells each mapped control character out by its name, with no delimiters: "a" + (char) 7 +
	 * "b" becomes "aBELb". Tab is turned into "HT", while line feed and carriage return stay as
	 * they are.
	 */
	public static String fromControlCodes(String text){
		if(cc2name == null)
			populatecc2name();
		for(String cc : cc2name.keySet()){
			Pattern p = Pattern.compile(cc);
			Matcher m = p.matcher(text);
			// The names contain only letters and digits, so one replacement never makes a match
			// for another key, and the order of the loop does not affect the result.
			text = m.replaceAll(cc2name.get(cc));
		}
		return text;
	}
	/**
	 * The reverse of fromControlCodes: it replaces each occurrence of a name anywhere in the text
	 * with its character, and builds name2cc on first use.
	 */
	private static String toControlCodes(String text){
		if(name2cc == null)
			populatename2cc();
		for(String name : name2cc.keySet()){
			Pattern p = Pattern.compile(name);
			Matcher m = p.matcher(text);
			text = m.replaceAll(name2cc.get(name));
		}
		return text;
	}
	/**
	 * Covers 0–31 except 10 and 13, plus 127–159, which gives 63 entries. Each key is the single
	 * character as a String so that it can be compiled directly as a pattern.
	 */
	private static void populatecc2name(){
		cc2name = new HashMap<String, String>();
		cc2name.put(Character.toString((char) 0), "NUL");
		cc2name.put(Character.toString((char) 1), "SOH");
		cc2name.put(Character.toString((char) 2), "STX");
		cc2name.put(Character.toString((char) 3), "ETX");
		cc2name.put(Character.toString((char) 4), "EOT");
		cc2name.put(Character.toString((char) 5), "ENQ");
		cc2name.put(Character.toString((char) 6), "ACK");
		cc2name.put(Character.toString((char) 7), "BEL");
		cc2name.put(Character.toString((char) 8), "BS");
		cc2name.put(Character.toString((char) 9), "HT");
		cc2name.put(Character.toString((char) 11), "VT");
		cc2name.put(Character.toString((char) 12), "FF");
		cc2name.put(Character.toString((char) 14), "SO");
		cc2name.put(Character.toString((char) 15), "SI");
		cc2name.put(Character.toString((char) 16), "DLE");
		cc2name.put(Character.toString((char) 17), "DC1");
		cc2name.put(Character.toString((char) 18), "DC2");
		cc2name.put(Character.toString((char) 19), "DC3");
		cc2name.put(Character.toString((char) 20), "DC4");
		cc2name.put(Character.toString((char) 21), "NAK");
		cc2name.put(Character.toString((char) 22), "SYN");
		cc2name.put(Character.toString((char) 23), "ETB");
		cc2name.put(Character.toString((char) 24), "CAN");
		cc2name.put(Character.toString((char) 25), "EM");
		cc2name.put(Character.toString((char) 26), "SUB");
		cc2name.put(Character.toString((char) 27), "ESC");
		cc2name.put(Character.toString((char) 28), "FS");
		cc2name.put(Character.toString((char) 29), "GS");
		cc2name.put(Character.toString((char) 30), "RS");
		cc2name.put(Character.toString((char) 31), "US");
		cc2name.put(Character.toString((char) 127), "DEL");
		cc2name.put(Character.toString((char) 128), "PAD");
		cc2name.put(Character.toString((char) 129), "HOP");
		cc2name.put(Character.toString((char) 130), "BPH");
		cc2name.put(Character.toString((char) 131), "NBH");
		cc2name.put(Character.toString((char) 132), "IND");
		cc2name.put(Character.toString((char) 133), "NEL");
		cc2name.put(Character.toString((char) 134), "SSA");
		cc2name.put(Character.toString((char) 135), "ESA");
		cc2name.put(Character.toString((char) 136), "HTS");
		cc2name.put(Character.toString((char) 137), "HTJ");
		cc2name.put(Character.toString((char) 138), "VTS");
		cc2name.put(Character.toString((char) 139), "PLD");
		cc2name.put(Character.toString((char) 140), "PLU");
		cc2name.put(Character.toString((char) 141), "RI");
		cc2name.put(Character.toString((char) 142), "SS2");
		cc2name.put(Character.toString((char) 143), "SS3");
		cc2name.put(Character.toString((char) 144), "DCS");
		cc2name.put(Character.toString((char) 145), "PU1");
		cc2name.put(Character.toString((char) 146), "PU2");
		cc2name.put(Character.toString((char) 147), "STS");
		cc2name.put(Character.toString((char) 148), "CCH");
		cc2name.put(Character.toString((char) 149), "MW");
		cc2name.put(Character.toString((char) 150), "SPA");
		cc2name.put(Character.toString((char) 151), "EPA");
		cc2name.put(Character.toString((char) 152), "SOS");
		cc2name.put(Character.toString((char) 153), "SGC");
		cc2name.put(Character.toString((char) 154), "SCI");
		cc2name.put(Character.toString((char) 155), "CSI");
		cc2name.put(Character.toString((char) 156), "ST");
		cc2name.put(Character.toString((char) 157), "OSC");
		cc2name.put(Character.toString((char) 158), "PM");
		cc2name.put(Character.toString((char) 159), "APC");
	}
	/**
	 * Holds the same pairs as cc2name with keys and values swapped; the two maps must be edited
	 * together to stay consistent.
	 */
	private static void populatename2cc(){
		name2cc = new HashMap<String, String>();
		name2cc.put("NUL", Character.toString((char) 0));
		name2cc.put("SOH", Character.toString((char) 1));
		name2cc.put("STX", Character.toString((char) 2));
		name2cc.put("ETX", Character.toString((char) 3));
		name2cc.put("EOT", Character.toString((char) 4));
		name2cc.put("ENQ", Character.toString((char) 5));
		name2cc.put("ACK", Character.toString((char) 6));
		name2cc.put("BEL", Character.toString((char) 7));
		name2cc.put("BS", Character.toString((char) 8));
		name2cc.put("HT", Character.toString((char) 9));
		name2cc.put("VT", Character.toString((char) 11));
		name2cc.put("FF", Character.toString((char) 12));
		name2cc.put("SO", Character.toString((char) 14));
		name2cc.put("SI", Character.toString((char) 15));
		name2cc.put("DLE", Character.toString((char) 16));
		name2cc.put("DC1", Character.toString((char) 17));
		name2cc.put("DC2", Character.toString((char) 18));
		name2cc.put("DC3", Character.toString((char) 19));
		name2cc.put("DC4", Character.toString((char) 20));
		name2cc.put("NAK", Character.toString((char) 21));
		name2cc.put("SYN", Character.toString((char) 22));
		name2cc.put("ETB", Character.toString((char) 23));
		name2cc.put("CAN", Character.toString((char) 24));
		name2cc.put("EM", Character.toString((char) 25));
		name2cc.put("SUB", Character.toString((char) 26));
		name2cc.put("ESC", Character.toString((char) 27));
		name2cc.put("FS", Character.toString((char) 28));
		name2cc.put("GS", Character.toString((char) 29));
		name2cc.put("RS", Character.toString((char) 30));
		name2cc.put("US", Character.toString((char) 31));
		name2cc.put("DEL", Character.toString((char) 127));
		name2cc.put("PAD", Character.toString((char) 128));
		name2cc.put("HOP", Character.toString((char) 129));
		name2cc.put("BPH", Character.toString((char) 130));
		name2cc.put("NBH", Character.toString((char) 131));
		name2cc.put("IND", Character.toString((char) 132));
		name2cc.put("NEL", Character.toString((char) 133));
		name2cc.put("SSA", Character.toString((char) 134));
		name2cc.put("ESA", Character.toString((char) 135));
		name2cc.put("HTS", Character.toString((char) 136));
		name2cc.put("HTJ", Character.toString((char) 137));
		name2cc.put("VTS", Character.toString((char) 138));
		name2cc.put("PLD", Character.toString((char) 139));
		name2cc.put("PLU", Character.toString((char) 140));
		name2cc.put("RI", Character.toString((char) 141));
		name2cc.put("SS2", Character.toString((char) 142));
		name2cc.put("SS3", Character.toString((char) 143));
		name2cc.put("DCS", Character.toString((char) 144));
		name2cc.put("PU1", Character.toString((char) 145));
		name2cc.put("PU2", Character.toString((char) 146));
		name2cc.put("STS", Character.toString((char) 147));
		name2cc.put("CCH", Character.toString((char) 148));
		name2cc.put("MW", Character.toString((char) 149));
		name2cc.put("SPA", Character.toString((char) 150));
		name2cc.put("EPA", Character.toString((char) 151));
		name2cc.put("SOS", Character.toString((char) 152));
		name2cc.put("SGC", Character.toString((char) 153));
		name2cc.put("SCI", Character.toString((char) 154));
		name2cc.put("CSI", Character.toString((char) 155));
		name2cc.put("ST", Character.toString((char) 156));
		name2cc.put("OSC", Character.toString((char) 157));
		name2cc.put("PM", Character.toString((char) 158));
		name2cc.put("APC", Character.toString((char) 159));
	
	}
}
