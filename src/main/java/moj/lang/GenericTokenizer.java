package moj.lang;

import java.text.BreakIterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import moj.util.ArrayTools;
import moj.util.FileTools;

/**
* Parser class that can split text into various types of tokens:
* sentences, words, characters, vocabulary or wrapped lines.
*
* Sentences are returned in the order in which they occur in the source text.
*
* Word-level parsing is useful for generating vectors of
* word frequency counts per document.
*/
public class GenericTokenizer {
  /**
   * The TreeSet keeps abbreviations sorted and drops duplicates; getSentences applies them in that
   * sorted order.
   */
  private final Set<String> _abbreviations = new TreeSet<String>();
  private Locale _where = Locale.ENGLISH;

  /**
  * Constructor defaults to Locale.ENGLISH.
  */
  public GenericTokenizer() {
  }

  /**
  * Constructor that allows Locale to be set.
  */
  public GenericTokenizer(Locale where) {
    _where = where;
  }
  
  /**
  * Get current locale setting.
  * 
  * @return Locale setting of tokenizer (used in BreakIterator for character handling).
  */
  public Locale getLocale() {
    return _where;
  }
  
  /**
  * Sets locale to passed setting.
  * 
  * @param where locale to use in BreakIterator during character based 
  * tokenisation.
  * @return Locale previous setting.
  */
  public Locale setLocale(Locale where) {
    // Returning the previous locale lets a caller restore it afterwards.
    Locale old = _where;
    _where = where;
    return old;
  }
  
  /**
  * Break the String into lines of limited width at line break boundaries,
  * for instance to fit text without line feeds into a terminal window.
  *
  * @param text String text to process into wrapped lines.
  * @param width int maximum width of broken lines.
  * @return String[] array of lines in the original text, without breaking words.
  */
  public String[] wrapText(String text, int width) {
    StringBuffer tempbuf = new StringBuffer();
    BreakIterator boundary = BreakIterator.getLineInstance(_where);
    String token;
    int end;
    int start;
    int lastbreak;
    // replace line separators and whitespace runs by a single space
    text = text.replaceAll(System.getProperty("line.separator")," ").replaceAll("\\s+"," ");
    boundary.setText(text);
    start = boundary.first();
    lastbreak = 0;
    end = boundary.next();
    while (end != BreakIterator.DONE) {
      token = text.substring(start,end);
      start = end;
      end = boundary.next();
      if ((token == "\\s+") || (token == "")) {
      } else {
        // start is now the end of this token: the line so far must fit within width
        if ((start - lastbreak) <= width) {
          tempbuf.append(token);
        } else {
          // The marker is placed before the token, so that token begins the next line after
          // splitting.
          tempbuf.append("<tbr/>"+token);
          lastbreak = start - token.length();
        }
      }
    }
    return tempbuf.toString().split("<tbr/>");
  }

  /**
   * Break text up into characters.
   * 
   * @param text String text to process into array of single-character tokens.
   * @return String[] array of characters in the original text.
   */
  public String[] getCharacters(String text) {
    // Each unit from the character BreakIterator becomes one element; spaces become elements too.
    return markTokens(BreakIterator.getCharacterInstance(_where),text).split("<tbr/>");
  }

  /**
   * Use getWords(String,boolean) to break up the input into word tokens.
   * 
   * @param text String input text to process into tokens.
   * @return String[] array of word tokens.
   */
  public String[] getWords(String text) {
    return getWords(text,false);
  }

  /**
   * Break text up into words (for frequency counting and for word substitution).
   * Whitespace is dropped from the tokens.
   *
   * @param text String input text.
   * @param removePunctuation boolean whether to strip any punctuation from
   * the text as tokenisation is performed (true) or not (false).
   * @return String[] array of words in the original text.
   */
  public String[] getWords(String text, boolean removePunctuation) {
    if (removePunctuation) {
      // Punctuation is replaced by spaces rather than deleted, so "end.Start" still splits into
      // two words.
      text = text.replaceAll("[\\s\\[\\](){}<>/+-.,:;!?&\"']"," ");
    }
    // The word BreakIterator yields whitespace runs as tokens of their own; after markTokens, "Hi
    // there" becomes "Hi<tbr/> <tbr/>there".
    text = markTokens(BreakIterator.getWordInstance(_where),text);
    // Removing whitespace leaves "Hi<tbr/><tbr/>there". The next step collapses the doubled marker
    // and the one after it trims markers at either end. Empty text comes back as a single empty
    // string.
    text = text.replaceAll("\\s","");
    text = text.replaceAll("(<tbr/>)+","<tbr/>");
    text = text.replaceAll("^<tbr/>","").replaceAll("<tbr/>$","");
    return text.split("<tbr/>");
  }

  /**
   * Break text into sentence-level units. Sentence breaks found after
   * any abbreviation added to this tokenizer are joined up again.
   * Abbreviations need to be added using addAbbreviation() or addAbbreviations().
   * 
   * @param text String input text.
   * @return String[] array of sentences in text.
   * @see getWords
   */
  public String[] getSentences(String text) {
    // Sentence tokens keep their trailing space, which is why the final split is on whitespace
    // followed by the marker.
    text = markTokens(BreakIterator.getSentenceInstance(_where),text);
    // clean up before checking for abbreviations
    text = text.replaceAll("^\\s+","").replaceAll("\\s+$","");
    for (String abbreviation: _abbreviations) {
      if ((abbreviation != null) && (abbreviation.length() > 0)) {
        // undo the break after an abbreviation
        text = text.replaceAll("(\\s|<tbr/>)"+
        java.util.regex.Pattern.quote(abbreviation)+"\\s<tbr/>","$1"+java.util.regex.Matcher.quoteReplacement(abbreviation)+" ");
      }
    }
    return text.split("\\s<tbr/>");
  }
  
  /**
   * Joins the boundary tokens with "<tbr/>", with no marker after the last one. Input that already
   * contains "<tbr/>" is split at that point as well.
   */
  private String markTokens(BreakIterator boundary, String text) {
    StringBuffer tempbuf = new StringBuffer();
    String token;
    int start;
    int end;
    // replace line separators and whitespace runs by a single space
    text = text.replaceAll(System.getProperty("line.separator")," ").replaceAll("\\s+"," ");
    boundary.setText(text);
    start = boundary.first();
    end = boundary.next();
    while (end != BreakIterator.DONE) {
      token = text.substring(start,end);
      start = end;
      end = boundary.next();
      if ((token == "\\s+") || (token == "")) {
      } else {
        tempbuf.append(token);
        if (end != BreakIterator.DONE) {
          tempbuf.append("<tbr/>");
        }
      }
    }
    return tempbuf.toString();
  }

  /**
  * Get list of word tokens in the text, with punctuation removed. This is a convenience
  * method that calls getVocabulary(String,boolean).
  * 
  * @param text String text that forms for generated vocabulary list.
  * @return String[] list of unique words that make up the text.        
  */
  public String[] getVocabulary(String text) {
    return getVocabulary(text,true);
  }
  
  /**
  * Get list of word tokens in the text. This is a convenience
  * method that calls getWords(String,boolean) and generates the unique word list.
  * 
  * @param text String text that forms for generated vocabulary list.
  * @param removePunctuation boolean whether to strip punctuation while
  * generating vocabulary list.
  * @return String[] list of unique words that make up the text.        
  */
  public String[] getVocabulary(String text, boolean removePunctuation) {
    Set<Object> vocabulary = new TreeSet<Object>();
    ArrayTools.addAll(vocabulary,getWords(text,removePunctuation));
    return vocabulary.toArray(new String[0]);
  }

  /**
   * Add an entry to the list of abbreviations.
   * 
   * @param abbreviation String to add.
   * @see addAbbreviations
   * @see getSentences
   */
  public void addAbbreviation(String abbreviation) {
    _abbreviations.add(abbreviation);
  }

  /**
   * Add entries to the list of abbreviations.
   * 
   * @param abbreviations String[] to add.
   * @see addAbbreviations
   * @see getSentences
   */
  public void addAbbreviations(String[] abbreviations) {
    for (String abbreviation : abbreviations) {
      _abbreviations.add(abbreviation);
    }
  }

  /**
   * Add file-based list of abbreviations, one per line. Lines starting
   * with "#" are skipped; no other format checking is performed.
   * 
   * @param abbreviationFile file path to file with list of abbreviations
   * @return int number of abbreviations added
   * @see addAbbreviation
   * @see addAbbreviations
   * @see getSentences
   */
  public int addAbbreviations(String abbreviationFile) {
    // The count includes blank and duplicate lines, so it can exceed how much the set actually
    // grew; getSentences ignores blank entries.
    int added = 0;
    String[] abbreviations = FileTools.readFile2String(abbreviationFile).split(
      System.getProperty("line.separator")
    );
    for (String abbreviation : abbreviations) {
      if (!abbreviation.startsWith("#")) {
        _abbreviations.add(abbreviation);
        added += 1;
      }
    }
    return added;
  }

  /**
  * Tokenizes a file and prints one token per line.
  *
  * @see getSentences
  * @see getWords
  * @see getCharacters
  * @see getVocabulary
  * @param args commandline arguments - see usage message
  */
  public static void main(String[] args) {
    if (args.length == 0) {
      System.out.println("*** GenericTokenizer ***");
      System.out.println("Usage: moj.lang.GenericTokenizer < file> (<token type>)");
      System.out.println("< file> : file to build frequency counts on");
      /* supplying a token type starting with: 
       * s    ([s]entences)
       * w    ([w]ords)
       * c    ([c]haracters)
       * l    linebreak
       * v    ([v]ocabulary)
       */
      System.out.println("<token type> : ([s]entenences|[w]ords|[v]ocabulary)|[c]haracters|[l]inebreak");
      System.exit(0);   
    }
    String[] tokens = new String[0];
    GenericTokenizer gt = new GenericTokenizer();
    // abbreviations.txt is resolved against the working directory.
    gt.addAbbreviations("abbreviations.txt");
    String text =  FileTools.readFile2String(args[0]);
    if (args.length > 1 && args[1].startsWith("w")) {
      tokens = gt.getWords(text,true);
    } else if (args.length > 1 && args[1].startsWith("c")) {
      tokens = gt.getCharacters(text);
    } else if (args.length > 1 && args[1].startsWith("v")) {
      tokens = gt.getVocabulary(text);
    } else if (args.length > 1 && args[1].startsWith("l")) {
      tokens = gt.wrapText(text,80); // linebreak
    } else {
      tokens = gt.getSentences(text);
    }
    for (String token : tokens) {
      System.out.println(token);
    }
  }
}
