package moj.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**
* Stoplist settings, loaded from a properties file if it exists,
* otherwise set to defaults.
*/
public class SLprops {

  /**
   * Defaults are strings because Properties.getProperty takes a String default; the numeric values
   * are parsed afterwards.
   */
  private static final String _stoplist_file      = "";
  private static final String _shortest_word   = "0";
  private static final String _longest_word    = "0";
  private static final String _minimum_words_per_file = "0";

  public String stoplistFile;
  public int  shortestWord;
  public int  longestWord;
  public int  minimumWordsPerFile;

  /**
  * Load settings from the given properties file; missing entries get defaults.
  *
  * @param propsfile path to the properties file
  */
  public SLprops (final String propsfile) {
    try {
      Properties props = new Properties();
      // A missing file leaves props empty, so every field takes its default.
      if (new File(propsfile).exists()) {
        try (FileInputStream in = new FileInputStream(propsfile)) { props.load(in); }
      }
      stoplistFile      = props.getProperty("stoplist_file",_stoplist_file);
      shortestWord     = Integer.parseInt(props.getProperty("shortest_word",_shortest_word));
      longestWord      = Integer.parseInt(props.getProperty("longest_word",_longest_word));
      minimumWordsPerFile = Integer.parseInt(props.getProperty("minimum_words_per_file",_minimum_words_per_file));
    } catch (Exception ex) {
      throw new IllegalArgumentException("Bad settings in " + propsfile + ": " + ex.getMessage(), ex);
    }
  }


  /**
  * Write the settings in properties format.
  * 
  * @param osw writer to write to
  */
  public void writeProperties(final OutputStreamWriter osw) {
    try {
      osw.write("stoplist_file = "+stoplistFile+"\n");
      osw.write("shortest_word = "+shortestWord+"\n");
      osw.write("longest_word = "+longestWord+"\n");
      osw.write("minimum_words_per_file = "+minimumWordsPerFile+"\n");
      // The writer is flushed but not closed, so closing it is left to the caller. The "key =
      // value" lines can be read back by Properties.load.
      osw.flush();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
