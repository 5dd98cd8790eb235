package moj.lang;

import moj.util.FileTools;

/**
* Static utility class that generates readability scores for text.
*/
public class Readability {
  /**
  * Calculate LIX readability measure for text.
  * 
  * @param text text to calculate LIX for.
  * @return LIX readability index value (higher = more reading difficulty).
  */    
  public static float calcLIX(String text) {
    GenericTokenizer gt = new GenericTokenizer();
    // abbreviations.txt is read from the working directory on every call.
    gt.addAbbreviations("abbreviations.txt");
    return calcLIX(text,gt);
  }
    
  /**
  * Calculate LIX readability measure for text.
  * 
  * @param text text to calculate LIX for.
  * @param gt GenericTokenizer on which abbreviations have been set,
  * other word tokenisation settings have been set, if necessary:
  * see moj.lang.GenericTokenizer.java. 
  * @return LIX readability index value (higher = more reading difficulty).
  */  
  public static float calcLIX(String text, GenericTokenizer gt) {
    return calcLIX(text,gt,true);
  }
  
  /**
   * LIX is long words per 100 words plus words per sentence. Example: 100 words, 20 of them longer
   * than 6 characters, in 5 sentences gives 20 + 20 = 40.
   */
  public static float calcLIX(String text, GenericTokenizer gt, boolean verbose) {
    float longwords = 0;
    // Punctuation is removed so that it neither counts as words nor makes words longer.
    String[] words = gt.getWords(text,true);
    for (String element : words) {
      if (element.length() > 6) {
        longwords += 1;
      }
    }

    if (verbose) {
      System.out.println("Number of words: "+words.length);
      System.out.println("Number of words with more than 6 letters: "+Math.round(longwords));
      System.out.println("6+ letter words / all words: "+(longwords / words.length));
      System.out.println("Number of sentences: "+gt.getSentences(text).length);
      // This printed ratio uses integer division and is truncated (7 words in 2 sentences prints
      // 3); the returned value uses float division.
      System.out.println("Words / sentences: "+(words.length / gt.getSentences(text).length));
    }
    return (longwords * 100 / words.length) + (float) words.length / gt.getSentences(text).length;
  }

  /**
  * Calculate SMOG readability index for text.
  * 
  * @param text text to calculate SMOG for.
  * @return SMOG readability index value (higher = more reading difficulty).
  */
  public static float calcSMOG(String text) {
    GenericTokenizer gt = new GenericTokenizer();
    gt.addAbbreviations("abbreviations.txt");
    return calcSMOG(text,gt);
  }

  /**
  * Calculate SMOG readability index for text.
  * 
  * @param text text to calculate SMOG for.
  * @param gt GenericTokenizer on which abbreviations have been set,
  * other word tokenisation settings have been set, if necessary:
  * see moj.lang.GenericTokenizer.java. 
  * @return SMOG readability index value (higher = more reading difficulty).
  */
  public static float calcSMOG(String text, GenericTokenizer gt) {
    float polysyllables = 0;
    String[] words = gt.getWords(text,true);
    for (String element : words) {
      // Words estimated at 3 or more syllables are counted.
      if (calcSyllables(element) >= 3) {
        polysyllables += 1;
      }
    }
    
    // The result is 1.043 * sqrt(count * 30 / sentences) + 3.1291. Example: 10 counted words in 30
    // sentences gives about 1.043 * 3.162 + 3.1291 = 6.43.
    return (float) (1.043 * Math.sqrt(polysyllables * 
    (30.0F / gt.getSentences(text).length)) + 3.1291);
  }

  /**
  * Heuristic approximation for syllables of English words. Starts from the
  * count of vowel groups and adjusts it for letter combinations that
  * remove or add a syllable.
  *
  * @param word String word to process.
  * @return count of syllables in word, or at least a good guess of how
  * many syllables are in the word
  */
  public static int calcSyllables(String word) {
    String subsyl[] = {
      "cial","tia","cius","cious","giu",
      "ion","iou","sia$", ".ely$"
    };
    String addsyl[] = {
      "ia","riet",
      "dien","iu",
      "io","ii",
      "[aeiouym]bl$","[aeiou]{3}",
      "^mc","ism$",
      "([^aeiouy])\\1l$","[^l]lien","^coa[dglx].",
      "[^gq]ua[^auieo]",
      "dnt$"
    };
    word = word.toLowerCase();
    word = word.replace("'","");
    // A trailing "e" is dropped first so it does not form a vowel group of its own.
    word = word.endsWith("e") ? word.substring(0,word.length()-1) : word;
    // Splitting on runs of consonants leaves one element per vowel group, with y counted as a
    // vowel.
    String vowelGroups[] = word.split("[^aeiouy]+");
    if (vowelGroups.length != 0 && vowelGroups[0].isEmpty()) {
      // splice the array
      vowelGroups = java.util.Arrays.copyOfRange(vowelGroups,1,vowelGroups.length);
    }
    int sylcount = 0;
    // combinations that reduce the syllable count (regular expressions)
    for (String syl : subsyl) {
      if (java.util.regex.Pattern.compile(syl).matcher(word).find())
        sylcount -= 1;
    }
    // combinations that add a syllable
    for (String syl : addsyl) {
      if (java.util.regex.Pattern.compile(syl).matcher(word).find())
        sylcount += 1;
    }
    // single-letter word special case
    if (word.length() == 1) {
      sylcount += 1;
    }
    // add count of vowel groups
    sylcount += vowelGroups.length;
    // you can't have ZERO syllables
    sylcount = (sylcount == 0) ? 1 : sylcount;

    return sylcount;
  }
  
  /**
  * Prints LIX and SMOG readability values for a text file.
  *
  * @param args commandline arguments - see usage message
  */
  public static void main(String[] args) {
    if (args.length == 0) {
      System.out.println("*** Readability ***");
      System.out.println("Usage: moj.lang.Readability < file>");
      System.out.println("< file> : text file to calculate readability for");
      System.exit(0);
    }
    String text = FileTools.readFile2String(args[0]);
    System.out.println("Readability calculated for text: "+args[0]);

    System.out.println("LIX for this text: "+calcLIX(text));
    System.out.println("SMOG for this text: "+calcSMOG(text));
  }
}
