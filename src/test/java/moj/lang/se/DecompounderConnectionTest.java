/*
 * Checks DecompounderConnection's main in its DEMO, FILE and word modes, and that decompound gives
 * null when nothing listens on the port.
 */
package moj.lang.se;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import moj.TestTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecompounderConnectionTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void splitsTheWordsOfTheDemoAFileAndAWord() throws Exception {
    TestTools.startStandIns();
    String file = write(tmp.newFile("d.txt"), "Solskenskopp och\nfotbollsplan, xyzzy.\n").getPath();

    assertEquals("barn+vagns+hjul hus+bils+tak tomte+verkstads+golv\n",
        out(() -> DecompounderConnection.main(new String[] { "DEMO" })));
    // Compounds are split with +, a linking s staying on the part before it; punctuation and the
    // unknown xyzzy pass through, and the file's two lines come out as one.
    assertEquals("sol+skens+kopp och fot+bolls+plan, xyzzy.\n",
        out(() -> DecompounderConnection.main(new String[] { "FILE", file })));
    assertEquals("vatten+kran\n", out(() -> DecompounderConnection.main(new String[] { "word", "vattenkran" })));
  }

  @Test
  public void answersNullWhenNothingListens() throws Exception {
    // freePort's port was just closed, so no connection there is answered.
    assertNull(new DecompounderConnection("localhost", GranskaConnectionTest.freePort()).decompound("husbil"));
  }
}
