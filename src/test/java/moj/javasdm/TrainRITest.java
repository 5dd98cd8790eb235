/*
 * Runs TrainRI on small texts, either in this JVM through out() or in a JVM of its own through
 * TestTools.java. It then reads the saved index back with load and checks its words, term
 * frequencies, vectors and saved settings. Further cases cover continuing a saved index, a limited
 * vocabulary with purging, a rejected setting, the preprocessing options and an interrupted run.
 */
package moj.javasdm;

import static moj.TestTools.out;
import static moj.TestTools.read;
import static moj.TestTools.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import moj.TestTools;
import moj.ri.SparseDistributedMemory;
import moj.ri.weighting.ConstantWS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrainRITest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs TrainRI as its main does with these settings and returns what it printed. */
  String train(File data, String name, String properties) throws Exception {
    File props = write(tmp.newFile(), properties);
    return out(() -> TrainRI.main(new String[] { data.getPath(), name, props.getPath() }));
  }

  static SparseDistributedMemory load(String name) throws Exception {
    // The zero settings and ConstantWS only satisfy the constructor; load takes the settings and
    // scheme from the file, trying name, then name.xml, then name.xml.zip.
    SparseDistributedMemory sdm = new SparseDistributedMemory(0, 0, 0, 0, 0, new ConstantWS());
    sdm.load(name);
    return sdm;
  }

  static HashSet<String> words(String... words) {
    return new HashSet<String>(Arrays.asList(words));
  }

  @Test
  public void indexesAFolderAndSavesAnIndexThatLoadsBack() throws Exception {
    File dir = tmp.newFolder("texts");
    write(new File(dir, "a.txt"), "The cat drinks milk. The dog drinks water.\n");
    write(new File(dir, "sub/b.txt"), "A cat sleeps.\n");
    // Files in sub-folders are expected to be read, but not the .md file.
    write(new File(dir, "c.md"), "not indexed\n");
    String name = tmp.getRoot() + "/index";

    String printed = train(dir, name, "start_new_index = true\nnumber_of_threads = 2\n");

    // Lowercased, the 8 tokens of a.txt and the 3 of b.txt make 11 words and 8 distinct forms:
    // the, cat, drinks, milk, dog, water, a, sleeps.
    assertTrue(printed, printed.contains("11 words indexed\n8 wordforms/index terms"));
    SparseDistributedMemory back = load(name);
    Map<String, Long> tf = back.getTermFrequencies();
    assertEquals(words("the", "cat", "drinks", "milk", "dog", "water", "a", "sleeps"), tf.keySet());
    assertEquals(Long.valueOf(2), tf.get("cat"));
    // TrainRI.sdm is the index the run kept in memory; the loaded copy must match it exactly, with
    // vectors compared at zero tolerance.
    assertEquals(TrainRI.sdm.getTermFrequencies(), tf);
    for (String word : tf.keySet())
      assertArrayEquals(TrainRI.sdm.getContextVector(word), back.getContextVector(word), 0f);
  }

  @Test
  public void goesOnWithASavedIndex() throws Exception {
    String name = tmp.getRoot() + "/index";
    train(write(tmp.newFile("first.txt"), "cat dog cat\n"), name, "start_new_index = true\nsave_compressed = false\n");
    // Without start_new_index the second run loads name.xml and adds to it, so cat has tf 2 from
    // the first text plus 1.
    String printed = train(write(tmp.newFile("second.txt"), "cat mouse\n"), name, "save_compressed = false\n");

    assertTrue(printed, printed.contains("Loading existing RandomIndex: " + name + ".xml"));
    Map<String, Long> tf = load(name).getTermFrequencies();
    assertEquals(Long.valueOf(3), tf.get("cat"));
    assertEquals(words("cat", "dog", "mouse"), tf.keySet());
  }

  @Test
  public void limitedVocabularyIsPurgedOnSaveAndThenRefused() throws Exception {
    String name = tmp.getRoot() + "/index";
    // Expected to yield two words, cat and mouse: the comment line is skipped, the count after the
    // tab is dropped and Cat is lowercased.
    File vocabulary = write(tmp.newFile("voc.txt"), "Cat\n# comment\nmouse\t12\n");
    String printed = train(write(tmp.newFile("t.txt"), "the cat sat\n"), name,
        "start_new_index = true\nvocabulary_file = " + vocabulary + "\npurge_on_save = true\n");

    // Of the indexed words the, cat and sat, only cat is in the vocabulary, so the purge removes
    // two.
    assertTrue(printed, printed.contains("2 words loaded") && printed.contains("Removed 2 words"));
    assertEquals(words("cat"), load(name).getTermFrequencies().keySet());

    // a purged index exits before indexing, and is left as it was
    byte[] saved = java.nio.file.Files.readAllBytes(new File(name + ".xml.zip").toPath());
    // The properties are empty, so this run continues the purged index and is expected to exit
    // with status 255 before indexing.
    Process again = TestTools.java("TrainRI", tmp.getRoot().getPath(), name, write(tmp.newFile(), "").getPath());
    String output = new String(again.getInputStream().readAllBytes());
    assertEquals(255, again.waitFor());
    assertTrue(output, output.contains("Labels have been removed from the index"));
    // The default save is compressed, and the file must be unchanged byte for byte.
    assertArrayEquals(saved, java.nio.file.Files.readAllBytes(new File(name + ".xml.zip").toPath()));
  }

  @Test
  public void aNonNumericSettingIsRefused() throws Exception {
    String name = tmp.getRoot() + "/index";
    // The exception must leave main, name the bad value, and come before any index is saved.
    IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
        () -> train(write(tmp.newFile("t.txt"), "cat\n"), name, "start_new_index = true\ndimensionality = 1800x\n"));

    assertTrue(refused.getMessage(), refused.getMessage().contains("1800x"));
    assertFalse(new File(name + ".xml.zip").exists());
  }

  @Test
  public void preprocessingSettingsChangeWhatIsIndexed() throws Exception {
    File dir = tmp.newFolder("texts");
    // The marker splits x.txt into two parts, which are indexed and logged separately.
    write(new File(dir, "x.txt"), "<p>The Running cats an</p>\n##\n<p>were jumping over hills extraordinarily</p>\n");
    write(new File(dir, "y.html"), "other words\n");
    File stop = write(tmp.newFile("stop.txt"), "the\nover\n");
    File saved = new File(tmp.getRoot(), "pre");
    String name = tmp.getRoot() + "/index";

    train(dir, name, "start_new_index = true\nstrip_html = true\ndiscourse_marker = ##\nstoplist_file = " + stop
        + "\nshortest_word = 2\nlongest_word = 10\ngranska = porterstemmer\nsave_preprocessed_text = true\npreprocessed_savedir = "
        + saved + "\nlog = true\nsave_compressed = false\n");

    // Stemming, the stop list and the word length limits leave these five forms; extraordinarily
    // is longer than 10 characters.
    assertEquals(words("run", "cat", "were", "jump", "hill"), load(name).getTermFrequencies().keySet());
    // The second part's preprocessed text is saved under the source name, the stemmer name and 1.
    assertEquals("were jump hill ", read(new File(saved, "x.txt.porterstemmer.1.txt")));
    String log = read(new File(name + ".log"));
    // The log sits beside the index as name.log and records 2 words from the first part and 3 from
    // the second.
    assertTrue(log, log.contains("x.txt: 2 words added") && log.contains("x.txt: 3 words added") && log.contains("Done."));

    // A new index built from the same folder, now reading only .html files.
    train(dir, name, "start_new_index = true\nrestrict_extension = .html\ndetect_codepage = true\nsave_compressed = false\n");
    assertEquals(words("other", "words"), load(name).getTermFrequencies().keySet());
  }

  @Test
  public void newIndexSettingsAreSavedWithIt() throws Exception {
    String name = tmp.getRoot() + "/index";
    // lower_case = false keeps The and Cat as written, and unary labels force randomness 2.
    train(write(tmp.newFile("t.txt"), "The Cat sat\n"), name, "start_new_index = true\nlower_case = false\nunary_labels = true\n"
        + "document_labels = true\nweighting_scheme = moj.ri.weighting.PermutatingWS\nsave_compressed = false\n");

    String xml = read(new File(name + ".xml"));
    for (String attribute : new String[] { "randomness=\"2\"", "weightingScheme=\"moj.ri.weighting.PermutatingWS\"",
        "allLowercase=\"false\"", "unaryLabels=\"true\"", "documentLabels=\"true\"" })
      assertTrue(attribute, xml.contains(attribute));
    assertEquals(words("The", "Cat", "sat"), load(name).getTermFrequencies().keySet());
  }

  @Test
  public void anAbortSavesTheIndexSoFarCompressed() throws Exception {
    // Each text holds 300 copies of seven words, so 2100 tokens; listed 50000 times, a full run
    // would index 50000 x 2100 tokens.
    File text = write(tmp.newFile("t.txt"), String.join(" ", java.util.Collections.nCopies(300, "a b c d e f g")) + "\n");
    StringBuilder list = new StringBuilder();
    for (int i = 0; i < 50000; i++)
      list.append(text).append('\n');
    File listfile = write(tmp.newFile("list.txt"), list.toString());
    String name = tmp.getRoot() + "/index";

    // The -fl: argument hands TrainRI a file listing the texts to index.
    Process training = TestTools.java("TrainRI", "-fl:" + listfile, name,
        write(tmp.newFile(), "start_new_index = true\nsave_compressed = false\n").getPath());
    BufferedReader output = new BufferedReader(new InputStreamReader(training.getInputStream()));
    String line;
    // Reading up to the first progress line ensures indexing has started before the signal is
    // sent.
    while ((line = output.readLine()) != null && !line.contains("words added"))
      ;
    // the shutdown hook that Ctrl-C runs; SIGTERM, as an inherited SIGINT may be ignored
    new ProcessBuilder("kill", "-TERM", "" + training.pid()).start().waitFor();
    StringBuilder rest = new StringBuilder();
    while ((line = output.readLine()) != null)
      rest.append(line).append('\n');
    training.waitFor();

    assertTrue(rest.toString(), rest.toString().contains("Indexing aborted, dumping index so far to compressed file..."));
    // The abort dump is compressed even though save_compressed is false.
    assertFalse(new File(name + ".xml").exists());
    SparseDistributedMemory back = load(name + ".xml.zip");
    assertEquals(words("a", "b", "c", "d", "e", "f", "g"), back.getTermFrequencies().keySet());
    // Fewer tokens than the whole list shows that the run stopped early.
    assertTrue(back.getWordsIndexed() < 50000L * 2100);
  }
}
