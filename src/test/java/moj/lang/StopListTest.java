/*
 * Tests StopList, set up from a properties file whose stoplist_file names the stop-word file,
 * through its main and through removeStopWords with the shortest_word, longest_word and
 * minimum_words_per_file settings.
 */
package moj.lang;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StopListTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Stop words are "the" and "and"; the given property lines follow the stoplist_file line.
   */
  private StopList stopList(String properties) throws Exception {
    File stop = write(tmp.newFile(), "the\nand\n");
    return new StopList(write(tmp.newFile(), "stoplist_file = " + stop.getPath() + "\n" + properties).getPath());
  }

  @Test
  public void printsTheTextWithoutStopWords() throws Exception {
    File props = write(tmp.newFile("sl.properties"), "stoplist_file = " + write(tmp.newFile(), "the\nand\n").getPath() + "\n");
    String path = write(tmp.newFile("t.txt"), "The cat and the dog sat.\n").getPath();

    // main takes the text path, then the properties path, and prints the remaining words on one
    // line, the full stop still on "sat.".
    assertEquals("cat dog sat.\n", out(() -> StopList.main(new String[] { path, props.getPath() })));
  }

  @Test
  public void stopWordsAndLengthLimits() throws Exception {
    String[] text = { "The,", "cat", "an", "elephant", "AND", "mouse" };
    assertArrayEquals("case and punctuation ignored", new String[] { "cat", "an", "elephant", "mouse" },
        stopList("").removeStopWords(text));
    // Only "mouse" is left: "cat" at 3 letters and "elephant" at 8 drop along with "an".
    assertArrayEquals("limits are inclusive", new String[] { "mouse" },
        stopList("shortest_word = 3\nlongest_word = 8\n").removeStopWords(text));
    // Four words would remain, fewer than 5, so the whole text comes back unchanged, stop words
    // included.
    assertArrayEquals("too few words left keeps the text", text,
        stopList("minimum_words_per_file = 5\n").removeStopWords(text));
  }
}
