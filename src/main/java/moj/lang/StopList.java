package moj.lang;

import java.util.HashSet;
import java.util.Set;

import moj.util.ArrayTools;
import moj.util.FileTools;

/**
 * Stop list handler.<br>
 * <br>
 * Parameters for a StopList object are read from a properties file.<br>
 * See StopList.properties for an example of the structure of the file.
 *
 * @see moj.lang.SLprops
 */
public class StopList {
	/**
	 * Empty unless a stop list file is configured or a set is supplied.
	 */
	private HashSet<String> _stopwords = new HashSet<String>();
	private final SLprops _props;


	/**
	 * Constructor.
	 */
	public StopList() {
		// Reads its settings from StopList.properties.
		_props = new SLprops("StopList.properties");
		// read stopwords from file
		if (_props.stoplistFile.length() > 0) {
			_stopwords = FileTools.readVocabulary(_props.stoplistFile);
		}
	}


	/**
	 * Constructor.
	 */
	public StopList(SLprops properties) {
		_props = properties;
		// read stopwords from file
		if (_props.stoplistFile.length() > 0) {
			_stopwords = FileTools.readVocabulary(_props.stoplistFile);
		}
	}


	/**
	 * Constructor.
	 */
	public StopList(String propertiesFile) {
		_props = new SLprops(propertiesFile);
		// read stopwords from file
		if (_props.stoplistFile.length() > 0) {
			_stopwords = FileTools.readVocabulary(_props.stoplistFile);
		}
	}


	/**
	 * Returns the properties of the stop list.
	 *
	 * @return
	 *      stop list properties
	 */
	public SLprops getProperties() {
		return _props;
	}


	/**
	 * Sets the stop words.
	 * <b>Warning:</b> the current stop words are discarded!
	 *
	 * @param stopwords
	 *      the new stop words
	 *
	 * @return
	 *      the discarded stop words
	 */
	public Set<String> setStopWords(HashSet<String> stopwords) {
		Set<String> tempsw = _stopwords;
		// The caller's set becomes the live set, so later additions go into it.
		_stopwords = stopwords;
		return tempsw;
	}


	/**
	 * Returns the current stop words.
	 *
	 * @return
	 *      the current stop words
	 */
	public Set<String> getStopWords() {
		return _stopwords;
	}


	/**
	 * Adds a stop word to the set.
	 *
	 * @param stopword
	 *      the stop word to add
	 */
	public void addStopWord(String stopword) {
		_stopwords.add(stopword);
	}


	/**
	 * Adds a set of stop words.
	 *
	 * @param stopwords
	 *      the stop words to add
	 */
	public void addStopWords(String[] stopwords) {
		// add all to the set
		for (String word : stopwords) {
		 	_stopwords.add(word);
		}
	}


	/**
	 * Removes all stop words from a text.
	 *
	 * @param text
	 *      the text to remove stop words from
	 *
	 * @see #removeStopWords(String[], boolean)
	 */
	public String removeStopWords(String text) {
		return removeStopWords(text, false);
	}


	/**
	 * Removes all stop words from a text.
	 *
	 * @param text
	 *      the text to remove stop words from
	 *
	 * @return
	 *      a text where all stop words (case-insensitive) are removed
	 *      (without case changes)
	 *
	 * @see #removeStopWords(String[], boolean)
	 */
	public String removeStopWords(String text, boolean verbose) {
		// The text is split on runs of whitespace and joined with single spaces, so line breaks
		// and spacing are not kept.
		return ArrayTools.join(removeStopWords(text.split("\\s+"), verbose), " ");
	}


	/**
	 * Removes all stop words from a word list.
	 * Matches are case-insensitive.
	 *
	 * @param text
	 *      the words to remove stop words from
	 *
	 * @return
	 *      a word list where all stop words are removed
	 *
	 * @see #removeStopWords(String[], boolean)
	 */
	public String[] removeStopWords(String[] text) {
		return removeStopWords(text, false);
	}


	/**
	 * Removes all stop words from a word list.
	 * Matches are case-insensitive.
	 *
	 * @param text
	 *      the words to remove stop words from
	 *
	 * @return
	 *      a word list where all stop words are removed
	 */
	public String[] removeStopWords(String[] text, boolean verbose) {
		int wordsRemoved = 0;

		// With no stop words and every limit at 0, the input array is returned as it is.
		if (_stopwords.size() > 0 || _props.shortestWord != 0 ||
			_props.longestWord != 0 || _props.minimumWordsPerFile != 0) {
			int wordCount = 0;
			String[] newText = new String[text.length];

			for (String word : text) {
				boolean keep = true;

				// remove stopwords
				if (_stopwords.contains(word.replaceAll("\\W", "").toLowerCase())) {
					keep = false;
				}

				// remove too short words
				if (_props.shortestWord != 0) {
					// Inclusive limit measured on the raw word, punctuation included. With 3,
					// "the" and "an," are dropped.
					if (word.length() <= _props.shortestWord) {
						keep = false;
					}
				}

				// remove too long words
				if (_props.longestWord != 0) {
					// Also inclusive, so words of exactly longestWord characters are dropped.
					if (word.length() >= _props.longestWord) {
						keep = false;
					}
				}

				// decide whether to keep this word
				if (keep) {
					newText[wordCount] = word;
					wordCount++;
				} else {
					wordsRemoved++;
				}
			}

			// resize the word list
			if (wordCount >= _props.minimumWordsPerFile) {
				String[] nv = new String[wordCount];
				System.arraycopy(newText, 0, nv, 0, (wordCount > newText.length ? newText.length : wordCount));
				text = nv;
			}
		}

		if (verbose) {
			// Printed without a newline.
			System.out.print(wordsRemoved + " tokens stopped ");
		}

		return text;
	}


	/**
	 * Main method.
	 *
	 * @param args
	 *      command-line arguments
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("*** StopList ***");
			System.out.println("Usage: moj.lang.StopList < file> (<properties>)");
			System.out.println("< file> : file to remove stopwords from");
			System.out.println("<properties> : properties file");
			System.exit(0);
		}

		StopList sl = null;
		if (args.length > 1) {
			sl = new StopList(args[1]);
		} else {
			sl = new StopList();
		}

		GenericTokenizer gt = new GenericTokenizer();
		// Output is wrapped to width 80 by GenericTokenizer.
		String[] tokens = gt.wrapText(sl.removeStopWords(FileTools.readFile2String(args[0])), 80);
		for (String token : tokens) {
			System.out.println(token);
		}
	}

}
