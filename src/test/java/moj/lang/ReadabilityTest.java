/*
 * Checks the LIX and SMOG scores that Readability's main prints for a two-sentence text, and the
 * syllable rules of calcSyllables.
 */
package moj.lang;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadabilityTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void printsLIXAndSMOG() throws Exception {
    String path = write(tmp.newFile("r.txt"),
        "The cat sat on the mat. Everybody understood the extraordinary situation.\n").getPath();

    // Expected values are computed as float, as printed, so the text match needs the same
    // rounding; the 15 in SMOG is 30 over the 2 sentences.
    String printed = out(() -> Readability.main(new String[] { path }));

    // 11 words, 4 longer than 6 letters, 2 sentences: 400/11 + 11/2
    assertTrue(printed, printed.contains("LIX for this text: " + (400f / 11 + 11f / 2)));
    // everybody, understood, extraordinary and situation have 3 or more syllables
    assertTrue(printed, printed.contains("SMOG for this text: " + (float) (1.043 * Math.sqrt(4 * 15.0) + 3.1291)));
  }

  @Test
  public void countsSyllables() {
    assertEquals("leading consonant", 1, Readability.calcSyllables("cat"));
    assertEquals("[aeiouym]bl$", 2, Readability.calcSyllables("able"));
    assertEquals("doubled consonant before final le", 2, Readability.calcSyllables("bottle"));
    // McDonald has two vowel groups, o and a; the ^mc rule adds the third syllable.
    assertEquals("^mc", 3, Readability.calcSyllables("McDonald"));
    assertEquals(".ely$", 2, Readability.calcSyllables("lonely"));
  }
}
