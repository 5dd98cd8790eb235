/*
 * Loads the six settings of a test run from a Java properties file and exposes them as public
 * fields. Any missing key, or a missing file, falls back to a built-in default. The constructor
 * fills every field in one pass. writeProperties then echoes the current values in the same key =
 * value form the file uses, so the printed block can be saved and read back as a settings file.
 */
package moj.javasdm;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class TestRIprops {
  // Defaults
  private static final String _all_lowercase = "true";
  private static final String _vocabulary_file = "";
  private static final String _restricted_result_set = "";
  private static final String _result_set_descriptions = "";
  /**
   * Numeric defaults are strings too, so a missing key goes through the same Integer.valueOf parse
   * as a value from the file.
   */
  private static final String _number_of_targets = "20";
  private static final String _number_of_neighbours = "10";
  
  // Properties
  public boolean all_lowercase;
  public String vocabularyFile;
  public String restrictedResultSet;
  public String resultSetDescriptions;
  public int numberOfTargets;
  public int numberOfNeighbours;
  
  public TestRIprops(String propsfile) {
    try {
      Properties props = new Properties();
      // A missing file is not an error: props stays empty and every getProperty below returns its
      // default.
      if (new File(propsfile).exists())
        try (FileInputStream in = new FileInputStream(propsfile)) { props.load(in); }

      // Boolean.valueOf gives true only for "true" in any letter case; other text such as "yes"
      // gives false rather than an error.
      all_lowercase = Boolean.valueOf(props.getProperty("all_lowercase", _all_lowercase)).booleanValue();
      vocabularyFile = props.getProperty("vocabulary_file", _vocabulary_file);
      restrictedResultSet = props.getProperty("restricted_result_set", _restricted_result_set);
      resultSetDescriptions = props.getProperty("result_set_descriptions", _result_set_descriptions);
      // A non-numeric value throws here, and the settings are refused.
      numberOfTargets = Integer.valueOf(props.getProperty("number_of_targets", _number_of_targets)).intValue();
      numberOfNeighbours = Integer.valueOf(props.getProperty("number_of_neighbours", _number_of_neighbours)).intValue();
    } catch (Exception ex) {
      // A read failure or a bad number is rethrown with the file name and the original cause
      // attached.
      throw new IllegalArgumentException("Bad settings in " + propsfile + ": " + ex.getMessage(), ex);
    }
  }

  /**
   * Errors while writing are printed and swallowed, so the caller carries on.
   */
  public void writeProperties(OutputStreamWriter osw) {
    try {
      osw.write("all_lowercase = "+all_lowercase+"\n");
      osw.write("vocabulary_file = "+vocabularyFile+"\n");
      osw.write("restricted_result_set = "+restrictedResultSet+"\n");
      osw.write("result_set_descriptions = "+resultSetDescriptions+"\n");
      osw.write("number_of_targets = "+numberOfTargets+"\n");
      osw.write("number_of_neighbours = "+numberOfNeighbours+"\n");
      osw.write("\n");
      osw.flush();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
