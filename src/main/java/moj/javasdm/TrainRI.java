/*
 * Command-line trainer that builds or extends a sparse distributed memory index from text files
 * and then saves it. main reads settings, creates the memory, optionally loads an existing index
 * and loads a stop list. It then walks a folder or a file list through the inner Helper, whose
 * processFile reads, splits, cleans, preprocesses and adds each text to the shared static memory.
 * A shutdown hook registered during indexing stops the worker threads and dumps a compressed index
 * if the JVM exits early; it is removed before the normal save. stopThreads must run before the
 * final counts are read or the index is saved.
 */
package moj.javasdm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import moj.lang.GenericTokenizer;
import moj.lang.StopList;
import moj.lang.en.PorterStemmer;
import moj.lang.se.GranskaConnection;
import moj.ri.SparseDistributedMemory;
import moj.ri.weighting.WeightingScheme;
import moj.util.FileTools;
import moj.util.Logger;
import moj.util.TagStripper;
import moj.util.TraverseDirectoryHelper;

/**
 * Example program showing how to create and train a {@link SparseDistributedMemory}
 *
 */
public class TrainRI {
  /**
   * Default settings file; replaced by the third command-line argument when one is given.
   */
  static String propsfile = "TrainRI.properties";
  /**
   * Static so the shutdown hook and the inner Helper share the one memory that main creates.
   */
  static SparseDistributedMemory sdm;
  static String filename;
  /**
   * Stays null unless the log setting is true; every use checks props.log first.
   */
  static Logger logger;

  
  /**
   * Expects at least the data path and the output file name; with fewer arguments only the usage
   * text is printed.
   */
  public static void main(String[] arg) {
    // The hook is created up front but registered only after the index and stop list are ready, so
    // an exit before that point, including the purged-index exit, saves nothing.
    Thread hook = new Thread() { 
      @Override
      public void run() {
        System.out.println( "Indexing aborted, dumping index so far to compressed file..." );
        System.out.println( "(this behaviour can be altered with the -Xrs JVM option)" ); 
        stopThreads(sdm);
        // Saves in compressed form whatever save_compressed says.
        sdm.saveCompressed(filename);
      }
    };
    
    if (arg.length > 1) {
      filename = arg[1];
      if (arg.length > 2)
        propsfile = arg[2];
      
      // Read parameters
      TrainRIprops props = new TrainRIprops(propsfile);
      props.writeProperties(new OutputStreamWriter(System.out));

      try {
        // Create or load sparse distributed memory
        sdm = new SparseDistributedMemory(props.dimensionality,
          props.randomDegree,
          props.seed,
          props.leftWindowSize,
          props.rightWindowSize,
          (WeightingScheme)Class.forName(props.weightingScheme).newInstance());
        
        // Read index
        if (!props.startNewIndex) {
          // Tries the plain name, then .xml, then .xml.zip; if none exists the memory stays empty
          // and training starts from nothing.
          File indexfile = new File(filename);
          File xmlfile = new File(filename + ".xml");
          File zipfile = new File(filename + ".xml.zip");
          if (indexfile.exists() || xmlfile.exists() || zipfile.exists()) {
            long time = System.currentTimeMillis();
            System.out.print("Loading existing RandomIndex: " + filename);
            // Sizes use integer division, so a 5,000,000-byte file prints as 4 Mb.
            if (indexfile.exists())
              System.out.print(" ("+(indexfile.length() / 1024 / 1024) + " Mb)");
            else if (xmlfile.exists())
              System.out.print(".xml ("+(xmlfile.length() / 1024 / 1024) + " Mb)");
            else 
              System.out.print(".xml.zip ("+(zipfile.length() / 1024 / 1024) + " Mb)");
            sdm.load(filename);
            float timediff = (System.currentTimeMillis() - time) / 1000.0f;
            System.out.println(" took " + timediff + " seconds\n");
            System.out.print(sdm.getWordsIndexed() + " words and ");
            System.out.println(sdm.size() + " wordforms/index terms in index");
            // Training on top of an index whose labels were removed is refused here.
            if (sdm.isPurged()) {
              System.out.println("\nLabels have been removed from the index, further updating might lead to unreliable data\n");
              System.exit(-1);
            }
          }
        } else {
          // Case, unary-label and document-label settings apply only when start_new_index is true;
          // with it false they are skipped even if no index file was found.
          if (!props.lowercase)
            sdm.setAllLowerCase(false);
          if (props.unaryLabels) 
            sdm.setUnaryLabels(props.unaryLabels);
          
          // Documentlabels
          if (props.documentLabels) 
            sdm.setDocumentLabels(props.documentLabels);
        }

        // Use limited vocabulary
        if (props.vocabularyFile.length() > 0) {
          // The default empty vocabulary_file skips this step.
          sdm.addVocabulary(FileTools.readVocabulary(props.vocabularyFile));
          System.out.println("Using limited vocabulary, "+sdm.getVocabulary().size()+" words loaded from "+props.vocabularyFile+"\n");
        }

        // Initialize stoplist
        long time = System.currentTimeMillis();
        // The stop list reads its own settings from the same properties file.
        StopList stoplist = new StopList(propsfile);
        stoplist.getProperties().writeProperties(new OutputStreamWriter(System.out));
        System.out.println(stoplist.getStopWords().size() + " stop words loaded\n");

        // From here until the hook is removed, an interrupted run still leaves a saved index.
        Runtime.getRuntime().addShutdownHook(hook);
        
        // Logging
        if (props.log)
          logger = new Logger(filename);
        
        // Set maxNumThreads
        if (props.numberOfThreads <= 1) {
          // Zero or negative counts are clamped to one, so number_of_threads = -3 runs
          // single-threaded.
          sdm.setMaxNumThreads(1);
        } else {
          sdm.setMaxNumThreads(props.numberOfThreads);
        }
        System.out.println("number_of_threads = "+sdm.getMaxNumThreads()+"\n");
        
        // Construct helper and process input file(s)
        TrainRI t = new TrainRI();
        // Helper is an inner class, so it needs an enclosing TrainRI instance; apart from its own
        // fields, what it uses is static.
        Helper helper = t.new Helper(stoplist,props);
        
        // With the -fl: prefix, arg[0] names a list file with one path per line, e.g.
        // -fl:files.txt reads files.txt. If that is not a regular file, the whole argument, prefix
        // included, is treated as a path.
        if (arg[0].startsWith("-fl:") && new File(arg[0].substring(4)).isFile()) {
          for (String filepath : FileTools.readFile2String(arg[0].substring(4)).split("\n")) {
            File file = new File(filepath.trim());
            // Blank lines and paths that do not exist are skipped without a message.
            if (file.exists())
              helper.processFile(file);
          }
        } else {
          if (new File(arg[0]).exists())
            FileTools.traverseDirectory(arg[0],helper); 
        }
        // Elapsed minutes counted from before the stop list was loaded; 90,000 ms gives 1.5.
        float timediff = (System.currentTimeMillis() - time) / 60000.0f;
        
        // Make sure any threads in the threadpool are stopped
        stopThreads(sdm);
        
        if (props.log)
          logger.logEntry("Done.");
        
        System.out.println("");
        System.out.println("Indexing file(s) took " + timediff + " minutes");
        System.out.println(sdm.getWordsIndexed() + " words indexed");
        System.out.println(sdm.size() + " wordforms/index terms");

        // Save index
        Runtime.getRuntime().removeShutdownHook( hook );
        time = System.currentTimeMillis();
        // Purging happens before either save path, so the written index reflects the purged
        // memory.
        if (props.purgeOnSave)
          System.out.println("Removed "+sdm.purgeIndex()+" words not in the limited vocabulary");
        System.out.println("Save compressed: "+props.saveCompressed);
        if (props.saveCompressed)
          sdm.saveCompressed(filename);
        else 
          sdm.save(filename);
        timediff = (System.currentTimeMillis() - time) / 1000.0f;
        System.out.println("Saving of RandomIndex took " + timediff + " seconds\n");
      } catch (Exception ex) {
        System.err.println(ex);
        ex.printStackTrace();
      }
    } else {
      System.out.println("*** TrainRI ***");
      System.out.println("Usage: TrainRI <data> < file to save to> (<properties file>)");
      System.out.println("<data> : file* or folder to recursivly Random Index files in");
      System.out.println("< file to save to> : filename (without extension) to save the RandomIndex to");
      System.out.println("<properties file> : properties file to read settings from (optional)");
      System.out.println("\n* if the filename in the argument list is prefixed with the four-character string -fl: the file is considered to contain a list of files to index");
    }

    
    // Also reached after the usage text or a caught exception; removeShutdownHook returns false
    // when the hook is not registered, so calling it again after a normal run has no effect.
    Runtime.getRuntime().removeShutdownHook( hook );
  }

 
  /**
   * Makes sure all threads associated with this object are stopped
   * @param spdm The SparseDistributedMemory which will be terminated
   */
  static void stopThreads(SparseDistributedMemory spdm) {
    spdm.finalize();
    // Polls every 50 ms, printing the live thread count, until the memory reports
    // finishedUpdating; an interrupted sleep is reported and polling continues.
    while (!spdm.finishedUpdating()) {
      try {
        System.out.println(Thread.activeCount()+" threads still running");
        Thread.sleep(50);
      } catch (Exception ex) {
        System.err.println(Thread.currentThread().getName() + "Sleep failed");
        ex.printStackTrace();
      }
    }
    System.out.println("Done.");
  }

  
  /**
   * Callback for both the directory walk and the file list; each accepted file becomes one or more
   * segments added to the static memory.
   */
  private class Helper extends TraverseDirectoryHelper {
    private StopList stoplist;
    private TrainRIprops props;
    private File savedir;
    
    public Helper(StopList _stoplist, TrainRIprops _props) {
      super();
      
      stoplist = _stoplist;
      props = _props;
      // The directory is created only when saving preprocessed text is on; the save step below
      // checks isDirectory again before writing.
      savedir = new File(props.preprocessedSaveDir);
      if (props.savePreprocessedText && !savedir.exists())
        savedir.mkdirs();
    }
    
    @Override
    public void processFile(File fileItem) {
      String filename = fileItem.toString();
  
      // Only regular files whose name ends with restrict_extension are indexed: the default .txt
      // skips notes.html, and an empty extension accepts every file.
      if (fileItem.isFile() && (filename.endsWith(props.restrictExtension))) {
          System.out.print(filename + " ... ");
          try {
            String text;
            
            // Read in text file, either with auto-detect codepage or without
            if (props.detectCodepage)
              text = TagStripper.removeControlCodes(FileTools.readFile2String(filename));
            else
              text = TagStripper.removeControlCodes(FileTools.readFile2StringVanilla(filename));

            String discourseSegments[];
            // With a discourse marker set, the text is split on it as a regular expression and
            // each piece is indexed separately; otherwise the whole text is one segment.
            if (props.discourseMarker.compareToIgnoreCase("") != 0) {
              System.out.println("indexing discourse segments (discourse_marker="+props.discourseMarker+")");
              discourseSegments = text.split(props.discourseMarker);
            } else {
              discourseSegments = new String[1];
              discourseSegments[0] = text;
            }
            
            // Index discourse segments
            for (int i = 0; i < discourseSegments.length; i++) {
              text = discourseSegments[i];

              // Strip HTML tags from text
              if (props.stripHTML)
                text = new TagStripper().stripHTML(text);
              
              // Remove stop words from text
              if (stoplist.getStopWords().size() > 0) {
                // Stop words are removed only when the list loaded any.
                text = stoplist.removeStopWords(text, true);
                System.out.print(" ");
              }
              
              // If we got no text back, probably something went wrong with the GRANSKA connection
              String toktext;
              // Preprocessing is repeated only while the result is null or empty; the default
              // retries = 5 allows at most 6 attempts.
              int retries = 0;
              do {
                if (retries > 0)
                  System.err.println("Failed to preprocess text - retry "+retries);
  
                // The granska setting picks the preprocessor, compared ignoring case; a new
                // connection is opened for each attempt.
                if (props.granska.compareToIgnoreCase("tokenize") == 0) {
                  GranskaConnection granska = new GranskaConnection();
                  toktext = granska.tokenize(text);
                } else if (props.granska.compareToIgnoreCase("lemmatize") == 0) {
                  GranskaConnection granska = new GranskaConnection();
                  toktext = granska.lemmatize(text);
                } else if (props.granska.compareToIgnoreCase("lemmatag") == 0) {
                  GranskaConnection granska = new GranskaConnection();
                  toktext = granska.lemmaTag(text);
                } else if (props.granska.compareToIgnoreCase("postag") == 0) {
                  GranskaConnection granska = new GranskaConnection();
                  toktext = granska.posTag(text);
                } else if (props.granska.compareToIgnoreCase("porterstemmer") == 0) {
                  GenericTokenizer gt = new GenericTokenizer();
                  PorterStemmer ps = new PorterStemmer();
                  
                  StringBuffer sb = new StringBuffer();
                  // Each token is stemmed and followed by a single space.
                  String words[] = gt.getWords(text);
                  for (int j=0; j < words.length; j++) {
                    sb.append(ps.stripAffixes(words[j])+" ");
                  }
                  toktext = sb.toString();
                } else {
                  // Fallback for off or any other value: whitespace and the listed punctuation
                  // become spaces, then runs of whitespace collapse, so "Hello, world!" becomes
                  // "Hello world ".
                  toktext = text.replaceAll("[\\s+-.,:;!?&(){}<>\"'/]"," ");
                  toktext = toktext.replaceAll("\\s+"," ");
                }
                retries++;
              } while ((toktext == null || toktext.length() < 1) && retries < (props.retries + 1));
              
              // Only a null result counts as failure here; it is logged and the segment is not
              // added.
              if (toktext == null) {
                System.err.println("Failed to preprocess text - giving up...");
                if (props.log)
                  logger.logEntry(filename+": failed");
                toktext = ".";
              } else {
                // addText returns the number of words added, which is printed and, with logging
                // on, logged per segment.
                int wa = sdm.addText(toktext);
                if (props.log)
                  logger.logEntry(filename+": "+wa+" words added");
                System.out.println(wa+" words added");
                
                // Save the preprocessed text to a file
                if (props.savePreprocessedText && savedir.isDirectory()) {
                  // Each segment gets its own file named from the source, the preprocessor and the
                  // segment index, e.g. preprocessedtext/a.txt.off.0.txt; an existing file is
                  // overwritten.
                  PrintWriter pri = new PrintWriter(new BufferedWriter(new FileWriter(savedir + "/"+fileItem.getName()+"."+props.granska+"."+i+".txt", false)));
                  pri.print(toktext);
                  pri.flush();
                  pri.close();
                }
              }
            } // for discourse segments
          } catch (Exception ex) {
            // A failure skips the rest of this file's segments, but the traversal goes on to the
            // next file.
            System.err.println(ex);
            ex.printStackTrace();
          }
      } // if filename is ok        
    }
  }
}
