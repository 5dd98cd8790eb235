package moj.lang.en;

import org.tartarus.snowball.ext.porterStemmer;

/**
 * English Porter stemmer, handing each word on to the Snowball implementation.
 */
public class PorterStemmer {

	/**
	 * Returns the stem of the word.
	 */
	public String stripAffixes(String word) {
		porterStemmer stemmer = new porterStemmer();
		stemmer.setCurrent(word);
		stemmer.stem();
		return stemmer.getCurrent();
	}
}
