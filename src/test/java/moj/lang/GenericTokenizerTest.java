/*
 * Runs GenericTokenizer's main on a temporary file, the second argument picking the output: s
 * sentences, w words, v sorted vocabulary, c characters, l wrapped lines; wrapText is also called
 * directly.
 */
package moj.lang;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericTokenizerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void printsSentencesWordsVocabularyCharactersAndLines() throws Exception {
    String path = write(tmp.newFile("t.txt"), "Then Dr. Brown came home, late. He slept.\n").getPath();

    // abbreviations.txt in the working directory keeps "Dr." inside its sentence
    assertEquals("Then Dr. Brown came home, late.\nHe slept.\n",
        out(() -> GenericTokenizer.main(new String[] { path, "s" })));
    // Words drop all punctuation, the dot of "Dr." too, and keep their case.
    assertEquals("Then\nDr\nBrown\ncame\nhome\nlate\nHe\nslept\n",
        out(() -> GenericTokenizer.main(new String[] { path, "w" })));
    // Distinct words sorted by character code, so capitalised words come before lower-case ones.
    assertEquals("Brown\nDr\nHe\nThen\ncame\nhome\nlate\nslept\n",
        out(() -> GenericTokenizer.main(new String[] { path, "v" })));
    // One character per line, spaces included.
    assertTrue(out(() -> GenericTokenizer.main(new String[] { path, "c" })).startsWith("T\nh\ne\nn\n \nD\n"));
  }

  @Test
  public void wrapsLongTextIntoLines() throws Exception {
    String text = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen";
    String path = write(tmp.newFile("l.txt"), text + "\n").getPath();

    // Joining the two lines and trimming gives the text back, so the first line keeps the space at
    // its end.
    String[] lines = out(() -> GenericTokenizer.main(new String[] { path, "l" })).split("\n");

    assertEquals(2, lines.length);
    assertEquals(text, (lines[0] + lines[1]).trim());
    // each line is measured to its own last token's end
    assertArrayEquals(new String[] { "aa ", "bb ", "cc dd" }, new GenericTokenizer().wrapText("aa bb cc dd", 5));
  }
}
