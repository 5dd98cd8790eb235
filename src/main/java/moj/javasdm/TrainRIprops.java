/*
 * Holds the training settings for TrainRI. The base class RIprops reads the index parameters
 * first, then this constructor reads the same file again for the training keys, with built-in
 * defaults for any key or file that is missing. Values are exposed as public fields that TrainRI
 * and its Helper read directly. A bad number or read error is rethrown as IllegalArgumentException
 * naming the file.
 */
package moj.javasdm;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

import moj.ri.RIprops;

public class TrainRIprops extends RIprops {
  // Defaults
  private static final String _save_compressed = "True";
  private static final String _restrict_extension = ".txt";
  private static final String _discourse_marker = "";
  /**
   * Boolean defaults go through Boolean.valueOf, which ignores case, so "True" and "true" both
   * give true and any other text gives false.
   */
  private static final String _detect_codepage = "False";
  private static final String _strip_html = "False";
  /**
   * Any value other than the five preprocessor names TrainRI checks falls back to its
   * punctuation-splitting path.
   */
  private static final String _granska = "off";
  private static final String _save_preprocessed_text = "False";
  private static final String _vocabulary_file = "";
  private static final String _start_new_index = "False";
  /**
   * Evaluated once when the class loads; on an 8-processor machine the default is "8".
   */
  private static final String _number_of_threads = ""+Runtime.getRuntime().availableProcessors();
  /**
   * Counts extra attempts after the first, so 5 allows 6 preprocessing attempts.
   */
  private static final String _retries = "5";
  private static final String _log = "false";
  private static final String _lower_case = "true";
  private static final String _purge_on_save = "false";
  private static final String _preprocessed_savedir = "preprocessedtext";

  // Properties
  public boolean saveCompressed;
  public String restrictExtension;
  public String discourseMarker;
  public boolean detectCodepage;
  public boolean stripHTML;
  public String granska;
  public boolean savePreprocessedText;
  public String vocabularyFile;
  public boolean startNewIndex;
  public int numberOfThreads;
  public int retries;
  public boolean log;
  public boolean lowercase;
  public boolean purgeOnSave;
  public String preprocessedSaveDir;

  public TrainRIprops(String propsfile) {
    // Runs outside the try below, so errors from the base class are not wrapped with this file
    // name.
    super(propsfile);
    
    try {
      Properties props = new Properties();
      // With no file, every key falls back to its default.
      if (new File(propsfile).exists())
        try (FileInputStream in = new FileInputStream(propsfile)) { props.load(in); }

      saveCompressed = Boolean.valueOf(props.getProperty("save_compressed", _save_compressed)).booleanValue();
      restrictExtension = props.getProperty("restrict_extension", _restrict_extension);
      discourseMarker = props.getProperty("discourse_marker", _discourse_marker);
      detectCodepage = Boolean.valueOf(props.getProperty("detect_codepage", _detect_codepage)).booleanValue();
      stripHTML = Boolean.valueOf(props.getProperty("strip_html", _strip_html)).booleanValue();
      granska  = props.getProperty("granska", _granska);
      savePreprocessedText = Boolean.valueOf(props.getProperty("save_preprocessed_text", _save_preprocessed_text)).booleanValue();
      vocabularyFile = props.getProperty("vocabulary_file", _vocabulary_file);
      startNewIndex = Boolean.valueOf(props.getProperty("start_new_index", _start_new_index)).booleanValue();
      // A non-numeric value throws here, and the settings are refused.
      numberOfThreads = Integer.valueOf(props.getProperty("number_of_threads", _number_of_threads)).intValue();
      retries = Integer.valueOf(props.getProperty("retries", _retries)).intValue();
      log = Boolean.valueOf(props.getProperty("log", _log)).booleanValue();
      lowercase = Boolean.valueOf(props.getProperty("lower_case", _lower_case)).booleanValue();
      purgeOnSave = Boolean.valueOf(props.getProperty("purge_on_save", _purge_on_save)).booleanValue();
      preprocessedSaveDir = props.getProperty("preprocessed_savedir", _preprocessed_savedir);
    } catch (Exception ex) {
      throw new IllegalArgumentException("Bad settings in " + propsfile + ": " + ex.getMessage(), ex);
    }
  }

  @Override
  public void writeProperties(OutputStreamWriter osw) {
    // Prints only what RIprops writes, followed by a blank line; the training fields declared here
    // are not printed.
    super.writeProperties(osw);
    try {
      osw.write("\n");
      osw.flush();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
