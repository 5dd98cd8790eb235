/*
 * Trains an index through TrainRI with granska = lemmatag and checks that the indexed terms are
 * lemma_tag tokens; also checks that posTag gives null when nothing listens on the port.
 */
package moj.lang.se;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;

import moj.TestTools;
import moj.javasdm.TrainRI;
import moj.ri.SparseDistributedMemory;
import moj.ri.weighting.MartinsWS;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GranskaConnectionTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Port 0 lets the system pick a free port; the socket closes on return, so the port is free with
   * nothing listening on it.
   */
  static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @Test
  public void trainRIIndexesTheLemmaTagTokensOfGranska() throws Exception {
    TestTools.startStandIns();
    File text = write(tmp.newFile("t.txt"), "Barnen leker med bilarna.\n");
    // TrainRI reads start_new_index, the lemmatag mode and the MartinsWS scheme from this file,
    // its third argument.
    File props = write(tmp.newFile(), "start_new_index = true\ngranska = lemmatag\nweighting_scheme = moj.ri.weighting.MartinsWS\n");
    String name = tmp.getRoot() + "/index";

    out(() -> TrainRI.main(new String[] { text.getPath(), name, props.getPath() }));

    SparseDistributedMemory sdm = new SparseDistributedMemory(0, 0, 0, 0, 0, new MartinsWS());
    sdm.load(name);
    // Each term is lemma and tag joined by an underscore in lower case: Barnen becomes barn_nn,
    // and the full stop is kept as ._mad.
    assertEquals(new HashSet<String>(Arrays.asList("barn_nn", "leka_vb", "med_pp", "bil_nn", "._mad")),
        sdm.getTermFrequencies().keySet());
  }

  @Test
  public void answersNullWhenNothingListens() throws Exception {
    assertNull(new GranskaConnection("localhost", freePort()).posTag("Barnen leker."));
  }
}
