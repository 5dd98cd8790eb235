/*
 * Checks FrequencyList through its main, which reads a folder of texts and prints each token with
 * its term and document frequency, and through addText with its length and prefix limits and the
 * TF and DF filters, which return new lists.
 */
package moj.lang;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrequencyListTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void listsWordsOfAFolderByFallingTF() throws Exception {
    File dir = tmp.newFolder("texts");
    write(new File(dir, "a.txt"), "the cat and the dog\n");
    write(new File(dir, "b.txt"), "The cat sat.\n");

    String list = out(() -> FrequencyList.main(new String[] { dir.getPath() }));

    // Lines are word, TF and DF split by tabs, falling by TF and then in character order for ties;
    // "The" folds into "the" (3 in 2 texts), the full stop of "sat." is a token of its own, and
    // the output ends with an empty line.
    assertEquals("the\t3\t2\ncat\t2\t2\n.\t1\t1\nand\t1\t1\ndog\t1\t1\nsat\t1\t1\n\n", list);
  }

  @Test
  public void lengthLimitsAndPrefixes() {
    String[] words = { "a", "an", "house", "houses", "housing" };
    FrequencyList<Map.Entry<String, int[]>> fl = new FrequencyList<Map.Entry<String, int[]>>();
    fl.addText(words);
    assertEquals("no limits by default", 5, fl.getWordCount());

    fl = new FrequencyList<Map.Entry<String, int[]>>();
    // Only words of 2 to 5 letters are kept: "a" (1), "houses" (6) and "housing" (7) drop.
    fl.addText(words, 2, 5, false);
    assertEquals("an\t1\t1\nhouse\t1\t1\n", fl.toString());

    fl = new FrequencyList<Map.Entry<String, int[]>>();
    // With true, words over 4 letters are cut to their first 4 rather than dropped, so house,
    // houses and housing all count as "hous": TF 3, DF 1, as one addText call is one document.
    fl.addText(words, 2, 4, true);
    assertEquals(3, fl.getTF("hous"));
    assertEquals(1, fl.getDF("hous"));
  }

  @Test
  public void filtersByTFAndDF() {
    FrequencyList<Map.Entry<String, int[]>> fl = new FrequencyList<Map.Entry<String, int[]>>();
    fl.addText(new String[] { "a", "a", "a", "b", "b", "c" });
    fl.addText(new String[] { "a", "c" });
    // a: TF 4 DF 2, b: TF 2 DF 1, c: TF 2 DF 2

    assertEquals("inside is exclusive", "b\t2\t1\nc\t2\t2\n", fl.filterByTFinside(1, 4).toString());
    // Outside 1 and 2 keeps only a (TF 4); b and c, at TF 2, are left out.
    assertEquals("outside is inclusive", "a\t4\t2\n", fl.filterByTFoutside(1, 2).toString());
    assertEquals("b\t2\t1\n", fl.filterByDFinside(0, 2).toString());
    FrequencyList<Map.Entry<String, int[]>> frequent = fl.filterByDFoutside(0, 1);
    // a and c remain: 4 + 2 = 6 tokens over the 2 documents.
    assertEquals(6, frequent.getWordCount());
    assertEquals(2, frequent.getDocumentCount());
  }
}
