/*
 * Loads a saved random index, picks target words, and for each prints the best-scoring other index
 * words by CosineD_row between context vectors, with an optional description per word. Targets
 * come from a vocabulary file or from the index's term frequencies. Candidate neighbours come from
 * the whole index or from a restricted word list. Any exception after the properties are read is
 * printed and ends the run.
 */
package moj.javasdm;

import java.io.OutputStreamWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import moj.ri.SparseDistributedMemory;
import moj.ri.weighting.MangesWS;
import moj.similarity.measures.CosineD_row;
import moj.util.FileTools;
import moj.util.ReverseEntryValueComparator;

/**
 * Example program showing how to query a trained {@link SparseDistributedMemory} for the nearest
 * neighbours of target words.
 *
 */
public class TestRI {
  /**
   * Used when no second argument is given.
   */
  static String propsfile = "TestRI.properties";

  public static void main(String[] arg) {
    if (arg.length > 0) {
      String filename = arg[0];
      if (arg.length > 1)
        propsfile = arg[1];

      // Read parameters
      TestRIprops props = new TestRIprops(propsfile);
      props.writeProperties(new OutputStreamWriter(System.out));

      try {
        // Load sparse distributed memory; its settings and scheme come from the saved index
        SparseDistributedMemory sdm = new SparseDistributedMemory(0, 0, 0, 0, 0, new MangesWS());
        long time = System.currentTimeMillis();
        System.out.print("Loading RandomIndex: " + filename);
        sdm.load(filename);
        float timediff = (System.currentTimeMillis() - time) / 1000.0f;
        System.out.println(" took " + timediff + " seconds\n");
        // Holds every label, including pruned ones without a context vector, so the count printed
        // next can exceed the words that can be targets.
        final Map<String, Long> tf = sdm.getTermFrequencies();
        System.out.println(tf.size() + " wordforms/index terms in index\n");

        // Targets: the vocabulary file in alphabetical order, or the most frequent words
        List<String> targets = new ArrayList<String>();
        // The TreeSet sorts the targets alphabetically and drops duplicates; with no file, only
        // words that have a context vector qualify.
        if (props.vocabularyFile.length() > 0) {
          targets.addAll(new TreeSet<String>(FileTools.readVocabulary(props.vocabularyFile, props.all_lowercase)));
        } else {
          for (String word : tf.keySet())
            if (sdm.getContextVector(word) != null)
              targets.add(word);
          // Higher term frequency comes first and equal frequencies go alphabetically: with bones
          // and drinks both at tf 4, bones comes first.
          Collections.sort(targets, (w1, w2) -> tf.get(w1).equals(tf.get(w2)) ? w1.compareTo(w2) : tf.get(w2).compareTo(tf.get(w1)));
        }
        // A limit above the list size keeps all targets.
        if (targets.size() > props.numberOfTargets)
          targets = targets.subList(0, props.numberOfTargets);

        // Words that may be neighbours, and their descriptions
        Set<String> resultSet = tf.keySet();
        if (props.restrictedResultSet.length() > 0)
          resultSet = FileTools.readVocabulary(props.restrictedResultSet, props.all_lowercase);
        Map<String, String> descriptions = new HashMap<String, String>();
        if (props.resultSetDescriptions.length() > 0) {
          // Each line is word, tab, description. The split stops at the first tab, lines without a
          // tab are ignored, and a repeated word keeps its last description.
          for (String line : FileTools.readFile2String(props.resultSetDescriptions).split("\n")) {
            String[] fields = line.split("\t", 2);
            if (fields.length == 2)
              descriptions.put(props.all_lowercase ? fields[0].toLowerCase() : fields[0], fields[1]);
          }
        }

        CosineD_row cosine = new CosineD_row();
        for (String target : targets) {
          float[] targetVector = sdm.getContextVector(target);
          if (targetVector == null) {
            System.out.println(target + " is not in the index\n");
            continue;
          }
          System.out.println(target + " (tf " + tf.get(target) + ")");
          List<Map.Entry<String, Float>> neighbours = new ArrayList<Map.Entry<String, Float>>();
          for (String word : resultSet) {
            float[] vector = sdm.getContextVector(word);
            // The target never counts as its own neighbour.
            if (vector != null && !word.equals(target)) {
              // The two vectors form a two-row matrix, and entry [0][1] is the score between row 0
              // and row 1.
              double[][] similarity = cosine.analyzeMatrix(new float[][] { targetVector, vector });
              neighbours.add(new AbstractMap.SimpleEntry<String, Float>(word, (float) similarity[0][1]));
            }
          }
          // The tests expect the scores to fall down the printed list.
          Collections.sort(neighbours, new ReverseEntryValueComparator());
          for (int i = 0; i < neighbours.size() && i < props.numberOfNeighbours; i++) {
            Map.Entry<String, Float> neighbour = neighbours.get(i);
            String description = descriptions.get(neighbour.getKey());
            System.out.println("  " + neighbour.getKey() + "\t" + neighbour.getValue() + (description == null ? "" : "\t" + description));
          }
          // The blank line ends each target's block, which the tests split on.
          System.out.println("");
        }
      } catch (Exception ex) {
        System.err.println(ex);
        ex.printStackTrace();
      }
    } else {
      System.out.println("*** TestRI ***");
      System.out.println("Usage: TestRI <index> (<properties file>)");
      System.out.println("<index> : filename (without extension) of a saved RandomIndex");
      System.out.println("<properties file> : properties file to read settings from (optional)");
    }
  }
}
