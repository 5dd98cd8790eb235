package moj.lang;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import moj.util.FileTools;
import moj.util.TraverseDirectoryHelper;

/**
* Frequency list for words in a document collection. For each word the
* term frequency (TF) and document frequency (DF) are recorded.
* Words are expected to be tokenised already (GenericTokenizer can be
* used for that).
*/
public class FrequencyList<Entry> {
  /**
  * Comparator that generates alphabetical list of keys from the frequency list.
  */
  public class CompareAlphabetically implements Comparator < Map.Entry<String, int[]> > {
    public int compare(Map.Entry<String, int[]> o1, Map.Entry<String, int[]> o2) {
      return o1.getKey().compareTo(o2.getKey());
    }
  }
  
  /**
  * Comparator that orders the frequency list by document frequency.
  */
  public class CompareByDF implements Comparator < Map.Entry<String, int[]> > {
    /**
     * Ties on DF fall back to comparing the words, so the order is total and repeatable; words
     * with equal counts come out alphabetically.
     */
    public int compare(Map.Entry<String, int[]> obj1, Map.Entry<String, int[]> obj2) {
      int c1 = obj1.getValue()[1];
      int c2 = obj2.getValue()[1];
      if (c1 < c2) {
        return -1;
      } else if (c1 > c2) {
        return 1;
      } else {
        return obj1.getKey().compareTo(obj2.getKey());
      }
    }
  }
  
  /**
  * Comparator that reverses the order of compareByDF.
  */
  public class CompareByDFfalling implements Comparator < Map.Entry<String, int[]> > {
    /**
     * Only the count comparison is reversed. Ties are still ordered alphabetically ascending, so
     * this is not simply CompareByDF reversed.
     */
    public int compare(Map.Entry<String, int[]> obj1, Map.Entry<String, int[]> obj2) {
      int c1 = obj1.getValue()[1];
      int c2 = obj2.getValue()[1];
      if (c1 > c2) {
        return -1;
      } else if (c1 < c2) {
        return 1;
      } else {
        return obj1.getKey().compareTo(obj2.getKey());
      }
    }
  }

  /**
  * Comparator that orders the frequency list by term frequency.
  */
  public class CompareByTF implements Comparator < Map.Entry<String, int[]> > {
    public int compare(Map.Entry<String, int[]> obj1, Map.Entry<String, int[]> obj2) {
      int c1 = obj1.getValue()[0];
      int c2 = obj2.getValue()[0];
      if (c1 < c2) {
        return -1;
      } else if (c1 > c2) {
        return 1;
      } else {
        return obj1.getKey().compareTo(obj2.getKey());
      }
    }
  }

  /**
  * Comparator that reverses the order of compareByTF.
  */  
  public class CompareByTFfalling implements Comparator< Map.Entry<String,int[]> > {
    /**
     * As with CompareByDFfalling, counts fall while ties on TF stay in ascending alphabetical
     * order.
     */
    public int compare(Map.Entry<String,int[]> obj1, Map.Entry<String,int[]> obj2) {
      int c1 = obj1.getValue()[0];
      int c2 = obj2.getValue()[0];
      if (c1 > c2) {
        return -1;
      } else if (c1 < c2) {
        return 1;
      } else {
        return obj1.getKey().compareTo(obj2.getKey());
      }
    }
  }

  /**
   * Maps each lower-cased word to {TF, DF}. Index 0 is the total number of occurrences; index 1 is
   * the number of documents (addText calls) that contain the word.
   */
  private Map<String,int[]> _frequencyList;
  private int _wordCount;
  private int _documentCount;
  /**
   * On an empty list the highest values stay 0 and the lowest stay Integer.MAX_VALUE, so check
   * getUniqueWords() before relying on these extremes.
   */
  private int _highestTF = 0;
  private int _lowestTF = Integer.MAX_VALUE;
  private int _highestDF = 0;
  private int _lowestDF = Integer.MAX_VALUE;

  /**
  * Constructor that initialises data structures to be empty.
  */
  public FrequencyList() {
    _frequencyList = new HashMap<String,int[]>();
    _wordCount = 0;
    _documentCount = 0;
  }

  /**
  * Constructor (private) that creates a FrequencyList from the supplied
  * values.
  */
  private FrequencyList(
    Map<String,int[]> frequencyList,
    int wordCount,
    int documentCount,
    int highestTF,
    int lowestTF,
    int highestDF,
    int lowestDF
  ) {
    // The map is adopted as passed, not copied. The filter methods pass a freshly built map whose
    // int[] values are shared with the source list.
    _frequencyList = frequencyList;
    _wordCount = wordCount;
    _documentCount = documentCount;
    _highestTF = highestTF;
    _lowestTF = lowestTF;
    _highestDF = highestDF;
    _lowestDF = lowestDF;
  }

  /**
  * Get subset of frequency list with TF inside provided bounds.
  *
  * @param lowerBound int low end (exclusive) of range
  * @param upperBound int high end (exclusive) of range
  * @return FrequencyList as a list of matching elements
  */
  public FrequencyList< Map.Entry<String,int[]> > filterByTFinside(int lowerBound, int upperBound) {
    return filterByFrequencyInside(lowerBound, upperBound, 0);
  }

  /**
  * Get subset of frequency list with DF inside provided bounds.
  *
  * @param lowerBound int low end (exclusive) of range
  * @param upperBound int high end (exclusive) of range
  * @return FrequencyList as a list of matching elements
  */
  public FrequencyList< Map.Entry<String,int[]> > filterByDFinside(int lowerBound, int upperBound) {
    return filterByFrequencyInside(lowerBound, upperBound, 1);
  }

  /**
   * field selects the count that is tested: 0 for TF, 1 for DF. Bounds are exclusive, so
   * filterByTFinside(1, 5) keeps words with TF 2, 3 or 4. Word count and extremes are recomputed
   * from the kept words only, while the document count is carried over unchanged.
   */
  private FrequencyList< Map.Entry<String,int[]> > filterByFrequencyInside(int lowerBound, int upperBound, int field) {
    int wordCount = 0;
    int highestTF = 0;
    int lowestTF = Integer.MAX_VALUE;
    int highestDF = 0;
    int lowestDF = Integer.MAX_VALUE;

    Map<String,int[]> frequencyList = new HashMap<String,int[]>();
    String token;
    int[] tfdf;
    for (Iterator<String> iterator = _frequencyList.keySet().iterator(); iterator.hasNext(); ) {
      token = iterator.next();
      tfdf = _frequencyList.get(token);
      // note: lowerBound/upperBound test is *exclusive*
      if ((tfdf[field] > lowerBound) && (tfdf[field] < upperBound)) {
        // The int[] is shared with this list rather than copied. This works because addText always
        // stores new arrays instead of writing into existing ones, so later additions here never
        // alter a filtered list.
        frequencyList.put(token, tfdf);
        if (tfdf[0] > highestTF) {
          highestTF = tfdf[0];
        }
        if (tfdf[0] < lowestTF) {
          lowestTF = tfdf[0];
        }
        if (tfdf[1] > highestDF) {
          highestDF = tfdf[1];
        }
        if (tfdf[1] < lowestDF) {
          lowestDF = tfdf[1];
        }
        wordCount += tfdf[0];
      }
    }
    return new FrequencyList< Map.Entry<String,int[]> >(
      frequencyList,
      wordCount,
      _documentCount,
      highestTF,
      lowestTF,
      highestDF,
      lowestDF
    );
  }

  /**
  * Get subset of frequency list with TF outside provided bounds.
  *
  * @param lowerBound int low end (inclusive) of excluded range
  * @param upperBound int high end (inclusive) of excluded range
  * @return FrequencyList as a list of matching elements
  */
  public FrequencyList< Map.Entry<String,int[]> > filterByTFoutside(int lowerBound, int upperBound) {
    return filterByFrequencyOutside(lowerBound, upperBound, 0);
  }

  public FrequencyList< Map.Entry<String,int[]> > filterByDFoutside(int lowerBound, int upperBound) {
    return filterByFrequencyOutside(lowerBound, upperBound, 1);
  }

  /**
   * Keeps words whose count lies outside the inclusive range. filterByTFoutside(1, 5) keeps TF 0
   * or 6 and up; since every counted word has TF of at least 1, that means TF 6 and up. A
   * lowerBound greater than upperBound keeps every word.
   */
  private FrequencyList< Map.Entry<String,int[]> > filterByFrequencyOutside(int lowerBound, int upperBound, int field) {
    int wordCount = 0;
    int highestTF = 0;
    int lowestTF = Integer.MAX_VALUE;
    int highestDF = 0;
    int lowestDF = Integer.MAX_VALUE;

    Map<String,int[]> frequencyList = new HashMap<String,int[]>();
    String token;
    int[] tfdf;
    for (Iterator<String> iterator = _frequencyList.keySet().iterator(); iterator.hasNext(); ) {
      token = iterator.next();
      tfdf = _frequencyList.get(token);
      // note: lowerBound/upperBound test is *inclusive*
      if ((tfdf[field] < lowerBound) || (tfdf[field] > upperBound)) {
        frequencyList.put(token, tfdf);
        if (tfdf[0] > highestTF) {
          highestTF = tfdf[0];
        }
        if (tfdf[0] < lowestTF) {
          lowestTF = tfdf[0];
        }
        if (tfdf[1] > highestDF) {
          highestDF = tfdf[1];
        }
        if (tfdf[1] < lowestDF) {
          lowestDF = tfdf[1];
        }
        wordCount += tfdf[0];
      }
    }
    return new FrequencyList< Map.Entry<String,int[]> >(frequencyList, wordCount, _documentCount, highestTF, lowestTF, highestDF, lowestDF);
  }

  /**
  * Get the highest term frequency (TF) recorded for any word.
  *
  * @return int value for highest TF
  */
  public int getHighestTF() {
    return _highestTF;
  }

  /**
  * Get the lowest term frequency (TF) recorded for any word.
  *
  * @return int value for lowest TF
  */
  public int getLowestTF() {
    return _lowestTF;
  }

  /**
  * Get the highest document frequency (DF) recorded for any word.
  *
  * @return int value for highest DF
  */
  public int getHighestDF() {
    return _highestDF;
  }

  /**
  * Get the lowest document frequency (DF) recorded for any word.
  *
  * @return int value for lowest DF
  */
  public int getLowestDF() {
    return _lowestDF;
  }

  /**
  * Get the number of documents the FrequencyList covers. Filtering does not
  * alter this value; it is a record of the documents the list is taken from,
  * even if not all documents include words matching the filtered frequencies.
  *
  * @return int value for documents
  */
  public int getDocumentCount() {
    return _documentCount;
  }

  /**
  * Get the number of words counted in this FrequencyList.
  *
  * @return int value of word count (including duplicates)
  */
  public int getWordCount() {
    return _wordCount;
  }

  /**
  * Get the unique words counted in this FrequencyList.
  *
  * @return Set of words (excluding duplicates)
  */
  public Set<String> getUniqueWords() {
    // Returns the map's live key view, not a copy. Removing a word through it also drops that
    // word's counts from this list.
    return _frequencyList.keySet();
  }

  /**
  * Return the term frequency for a word in this FrequencyList.
  * The list is stored in lower case, so the word is looked up as given.
  *
  * @param word String word to look up
  * @return int count of TF for the word or 0 if not known
  */
  public int getTF(String word) {
    // The argument is not lower-cased. Keys are lower-cased by addText, so "The" returns 0 even
    // when "the" is counted.
    if (_frequencyList.containsKey(word)) {
      return _frequencyList.get(word)[0];
    }
    return 0;
  }

  /**
  * Return the document frequency for a word in this FrequencyList.
  * The list is stored in lower case, so the word is looked up as given.
  *
  * @param word String word to look up
  * @return int count of DF for the word or 0 if not known
  */
  public int getDF(String word) {
    if (_frequencyList.containsKey(word)) {
      return _frequencyList.get(word)[1];
    }
    return 0;
  }

  /**
  * Add text in as words to the frequency list. Text preprocessing and 
  * words generated from it are expected to be clean and valid (one can use 
  * GenericTokenizer if necessary). This is a convenience method equivalent
  * to addText(String[],0,0,false)
  *
  * @param text array of String words to parse
  * @return int count of words parsed
  */
  public int addText(String[] text) {
    return addText(text,0,0,false);
  }
  
  /**
  * Add text in as words to the frequency list. Text preprocessing and 
  * words generated from it are expected to be clean and valid (one can use 
  * GenericTokenizer if necessary). Words are lower-cased. Words shorter than
  * mintokenlen are skipped. Unless prefixonly is set, words longer than
  * maxtokenlen are skipped as well; a maxtokenlen of 0 or less than mintokenlen means
  * no maximum. With prefixonly, words are truncated to maxtokenlen characters
  * and counted as the truncated words.
  *
  * @param text array of String words to parse
  * @param mintokenlen int minimum token length to dump
  * @param maxtokenlen int maximum token length to dump
  * @param prefixonly boolean flag to output words truncated to prefixlength
  * @return int count of words parsed
  */
  public int addText(
    String[] text, 
    int mintokenlen, 
    int maxtokenlen, 
    boolean prefixonly
  ) {
    int added = 0;
    int[] tfdf;
    int[] newtf;
    // create unique list of words for DF counts
    Set<String> uniqueWords = new HashSet<String>();
    
    for (int current = 0; current < text.length; current++) {
    	
      // Lower-casing happens before the length checks, so stored keys are always lower case.
      String token = text[current].toLowerCase();
      
      // Length checks use the untruncated word. With mintokenlen 3 and maxtokenlen 5, both "an"
      // and "houses" are skipped; with maxtokenlen 0 (less than 3) only "an" is skipped.
      if ((token.length() < mintokenlen)
      || ((!prefixonly) 
      && (maxtokenlen > 0) && (maxtokenlen >= mintokenlen) 
      && (token.length() > maxtokenlen))) {
        continue;
      }
      
      // With maxtokenlen 4, both "houses" and "housing" become the single key "hous" and are
      // counted together.
      if (prefixonly) {
        token = token.substring(0,(maxtokenlen<token.length()?maxtokenlen:token.length()));
      }
      
      // A new word starts at TF 1 and DF 0. DF is raised once per call, in the second loop below.
      if (_frequencyList.get(token) == null) {
        tfdf = new int[2];
        tfdf[0] = 1;
      } else {
        tfdf = _frequencyList.get(token);
        // A new array is stored instead of incrementing tfdf[0] in place, because filtered lists
        // may share the old array.
        newtf = new int[2];
        newtf[0] = tfdf[0] + 1;
        newtf[1] = tfdf[1];
        tfdf = newtf;
      }
      _frequencyList.put(token,tfdf);
      // The set holds each distinct word once, so a word repeated within this text adds only 1 to
      // its DF.
      uniqueWords.add(token);
      _wordCount++;
      added++;
    }

    // Example: the text "a b a" raises TF of "a" by 2 and of "b" by 1, and the DF of each by 1.
    for (Iterator<String> iterator = uniqueWords.iterator(); iterator.hasNext(); ) {
      String token = iterator.next();
      tfdf = _frequencyList.get(token);
      int tf = tfdf[0];
      int df = tfdf[1] + 1;

      // Extremes are updated only from words seen in this call, and a lowest value is never raised
      // again. _lowestTF and _lowestDF therefore keep the smallest value ever reached, even after
      // that word's counts grow.
      if (tf > _highestTF) {
        _highestTF = tf;
      }
      if (tf < _lowestTF) {
        _lowestTF = tf;
      }
      if (df > _highestDF) {
        _highestDF = df;
      }
      if (df < _lowestDF) {
        _lowestDF = df;
      }
      
      int[] newdf = new int[2];
      newdf[0] = tf;
      newdf[1] = df;
      _frequencyList.put(token,newdf);
    }

    // Every call counts as one document, even when the text is empty or all of its words were
    // skipped.
    _documentCount++;
    return added;
  }

  /**
  * Fills the passed arrays with the words and TF/DF counts, sorted
  * alphabetically. The size of the arrays determines how many are returned.
  * By filtering the frequency list before using this, subsets of the complete
  * document count can be filtered out (helpful to find just stop words, for
  * example, or words that are too infrequently used to be helpful).
  *
  * @param words array of the words to fill
  * @param tf array of the TFs to fill
  * @param df array of the DFs to fill
  */
  public void getWordFrequency(
    String[] words,
    int[] tf,
    int[] df
  ) {
    getWordFrequency(words, tf, df, new CompareAlphabetically());
  }

  /**
  * Fills the passed arrays with the words and TF/DF counts, sorted
  * as defined in the passed comparator. The size of the arrays determines 
  * how many are returned.
  * By filtering the frequency list before using this, subsets of the complete
  * document count can be filtered out (helpful to find just stop words, for
  * example, or words that are too infrequently used to be helpful).
  *
  * @param words array of the words to fill
  * @param tf array of the TFs to fill
  * @param df array of the DFs to fill
  * @param comp Comparator for Map.Entry<String,int[]>
  */
  public void getWordFrequency(
    String[] words,
    int[] tf,
    int[] df,
    Comparator< Map.Entry<String,int[]> > comp
  ) {
    // Sorting works on a separate list of the entries, so the map itself is left unchanged.
    List< Map.Entry<String,int[]> > entries = new ArrayList< Map.Entry<String,int[]> >(_frequencyList.entrySet());
    
    Collections.sort(entries,comp);
    Map.Entry<String,int[]> entry;
    for (int i = 0; i < entries.size(); i++) {
      entry = entries.get(i);
      // Each array is filled independently up to its own length. Entries beyond an array's length
      // are dropped, and slots past the end of the list are left untouched.
      if (i < words.length) {
        words[i] = entry.getKey();
      }
      if (i < tf.length) {
        tf[i] = entry.getValue()[0];
      }
      if (i < df.length) {
        df[i] = entry.getValue()[1];
      }
    }
  }

  /**
  * Get frequency list, sorted alphabetically.
  *
  * @return String frequency list in token/TF/DF format, sorted alphabetically
  */
  public String toString() {
    return toString(new CompareAlphabetically());
  }

  /**
  * Get frequency list, sorted as per passed comparator.
  *
  * @param comp Comparator that orders the Map.Entry<String,int[]> objects in the returned list
  * @return String frequency list in token/TF/DF format, sorted with passed comparator
  */
  public String toString(Comparator< Map.Entry<String,int[]> > comp) {
    StringBuffer sbuf = new StringBuffer();
    List< Map.Entry<String,int[]> > entries = new ArrayList< Map.Entry<String,int[]> >(_frequencyList.entrySet());
    
    Collections.sort(entries,comp);
    Map.Entry<String,int[]> entry;
    for (int i = 0; i < entries.size(); i++) {
      entry = entries.get(i);
      // Empty words (for example from prefixonly with maxtokenlen 0) are counted but left out of
      // the printed list. Each printed line is word, TF and DF separated by tabs.
      if (entry.getKey().length() > 0) {
        sbuf.append(entry.getKey()
        + "\t"
        + entry.getValue()[0]
        + "\t"
        + entry.getValue()[1]
        + "\n");
      }
    }
    return sbuf.toString();
  }

  /**
  * Inner class to support walking through set of files in directory and 
  * creating a FrequencyList object just for all of the text in all those files.
  */
  private class Helper extends TraverseDirectoryHelper {
    /**
     * With the two-argument constructor these defaults give the same settings as
     * addText(String[]).
     */
    private int mintokenlength = 0;
    private int maxtokenlength = 0;
    private boolean prefixonly = false;
    private GenericTokenizer gt;
    private FrequencyList< Map.Entry<String,int[]> > fl;

    /**
    * Constructor to save tokenizer and FrequencyList during processing.
    *
    * @param list Frequency list to be built up with words from all files traversed
    * @param tokenizer GenericTokenizer object used to split text from files into words
    */
    public Helper (
      FrequencyList< Map.Entry<String,int[]> > list,
      GenericTokenizer tokenizer
    ) {
      fl = list;
      gt = tokenizer;
    }
    /**
    * Constructor to save tokenizer and FrequencyList during processing.
    *
    * @param list Frequency list to be built up with words from all files traversed
    * @param tokenizer GenericTokenizer object used to split text from files into words
    * @param minimumtokenlength min length of any word kept, otherwise discarded
    * @param maximumtokenlength max length of any word kept
    * @param saveprefixonly write only first maxtokenlength characters, otherwise whole word
    */
    public Helper (
      FrequencyList< Map.Entry<String,int[]> > list,
      GenericTokenizer tokenizer,
      int minimumtokenlength,
      int maximumtokenlength,
      boolean saveprefixonly
    ) {
      fl = list;
      gt = tokenizer;
      mintokenlength = minimumtokenlength;
      maxtokenlength = maximumtokenlength;
      prefixonly = saveprefixonly;
    }
    
    /**
    * Process file passed in: tokenize its text and add the words to the FrequencyList.
    *
    * @param fileitem File object to read text from and tokenize words
    */
    public void processFile(File fileitem) {
      // Each file becomes one addText call, so it counts as one document for DF.
      String text = FileTools.readFile2String(fileitem.toString());
      fl.addText(gt.getWords(text),mintokenlength,maxtokenlength,prefixonly);
    }
  }
  /**
  * Builds a frequency list for a file or the files in a directory and prints
  * it sorted by falling TF.
  *
  * @see moj.lang.GenericTokenizer
  * @param args commandline arguments - see usage message
  */
  public static void main(String[] args) {
    if (args.length == 0) {
      System.out.println("*** FrequencyList ***");
      System.out.println("Usage: moj.lang.FrequencyList <file|dir> (<minimum token length>) (<maximum token length>)");
      System.out.println("<file|dir> : file, or directory with files, to build frequency counts on");
      System.out.println("<minimum token length> : minimum length for a token for it to be counted");
      System.out.println("<maximum token length> : maximum length for a token for it to be counted\n");
      System.out.println("(a value less than <maximum token length> means no maximum token length");
      System.exit(0);
    }
    
    int mintokenlen = 0;
    int maxtokenlen = 0;
    boolean prefixonly = false;
    
    // Optional arguments: args[1] is the minimum length, args[2] the maximum length, and args[3]
    // "true" turns on prefix mode; Boolean.parseBoolean treats any other value as false.
    if (args.length > 1) {
      mintokenlen = Integer.parseInt(args[1]);
    }
    if (args.length > 2) {
      maxtokenlen = Integer.parseInt(args[2]);
    }
    if (args.length > 3) {
      prefixonly = Boolean.parseBoolean(args[3]);
    } 
    
    GenericTokenizer gt = new GenericTokenizer();
    FrequencyList< Map.Entry<String,int[]> > fl = new FrequencyList< Map.Entry<String,int[]> >();
    // Helper is an inner class, so it has to be created through an instance. The list passed in is
    // the one that gets filled.
    FrequencyList< Map.Entry<String,int[]> >.Helper helper = fl.new Helper(fl,gt,mintokenlen,	
							    maxtokenlen,prefixonly);
    FileTools.traverseDirectory(args[0],helper);
    System.out.println(fl.toString(fl.new CompareByTFfalling()));
  }
}
