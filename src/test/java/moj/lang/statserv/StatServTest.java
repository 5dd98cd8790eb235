/*
 * Drives PopulateStatServ and StatServConnection against a StatServ reached over the network,
 * started in the @Before step. populate passes a path, this test's set name and the modules
 * "lt,wt"; PopulateStatServ adds each file found, subfolders included, and moves it into
 * PopulateStatServ/<set>.added or .similar under the working directory, next to a log
 * PopulateStatServ.<set>.log. removeMovedFiles clears these after each test, and the nanoTime in
 * the set name keeps sets of different tests apart.
 */
package moj.lang.statserv;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import moj.TestTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatServTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** a set of its own for each test, as the stand-in keeps its sets while it runs */
  private final String set = "test" + System.nanoTime();

  @Before
  public void startStandIns() throws Exception {
    TestTools.startStandIns();
  }

  /** PopulateStatServ moves files and logs under the working directory. */
  @After
  public void removeMovedFiles() {
    // Folders are emptied first, since File.delete removes only empty folders; the shared
    // PopulateStatServ folder stays if anything else is left in it.
    for (String moved : new String[] { ".added", ".similar", ".failed" })
      delete(new File("PopulateStatServ", set + moved));
    new File("PopulateStatServ").delete();
    new File("PopulateStatServ." + set + ".log").delete();
  }

  private static void delete(File file) {
    // listFiles gives null for a plain file or a missing path, which ends the recursion.
    File[] files = file.listFiles();
    if (files != null)
      for (File f : files)
        delete(f);
    file.delete();
  }

  private String populate(File dir) throws Exception {
    // Returns what PopulateStatServ prints for a file or folder added to this test's set with both
    // modules.
    return out(() -> PopulateStatServ.main(new String[] { dir.getPath(), set, "lt,wt" }));
  }

  @Test
  public void populateAddsEachFileAndMovesItBySimilarity() throws Exception {
    File first = tmp.newFolder("first");
    write(new File(first, "a.txt"), "Barnen leker med bilarna.\n");
    write(new File(first, "sub/b.txt"), "Bilarna rullar.\n");
    File second = tmp.newFolder("second");
    write(new File(second, "c.txt"), "Barnen leker med bilarna.\n");

    String printed = populate(first);
    assertTrue(printed, printed.contains("2 document(s) were added to the document set."));
    assertTrue(new File("PopulateStatServ/" + set + ".added/a.txt").isFile());
    assertTrue(new File("PopulateStatServ/" + set + ".added/sub/b.txt").isFile());
    // The file is moved, not copied: it is gone from its source folder.
    assertFalse(new File(first, "a.txt").exists());

    // c.txt matches a.txt word for word, so it is refused as similar, moved to .similar and
    // logged.
    printed = populate(second);
    assertTrue(printed, printed.contains("Of these 1 were due to a similar document already added to the set."));
    assertTrue(new File("PopulateStatServ/" + set + ".similar/c.txt").isFile());
    assertTrue(new File("PopulateStatServ." + set + ".log").isFile());

    // A single file path works as well as a folder.
    populate(write(tmp.newFile("d.txt"), "Hon springer.\n"));
    assertTrue("a single file", new File("PopulateStatServ/" + set + ".added/d.txt").isFile());

    File third = tmp.newFolder("third");
    write(new File(third, "e.txt"), "Hunden skäller.\n");
    out(() -> PopulateStatServ.main(new String[] { third.getPath() + File.separator, set, "lt,wt" }));
    assertTrue("a folder with a trailing separator", new File("PopulateStatServ/" + set + ".added/e.txt").isFile());

    // Without the modules argument main only prints its usage.
    printed = out(() -> PopulateStatServ.main(new String[] { third.getPath(), set }));
    assertTrue("the modules are needed", printed.contains("Usage: moj.lang.statserv.PopulateStatServ"));
  }

  @Test
  public void connectionPrintsLocalAndReferenceCounts() throws Exception {
    File dir = tmp.newFolder("set");
    write(new File(dir, "a.txt"), "Barnen leker med bilarna.\n");
    write(new File(dir, "b.txt"), "Bilarna rullar.\n");
    populate(dir);
    String query = write(tmp.newFile("q.txt"), "Bilarna rullar, bilarna leker.\n").getPath();

    // Arguments are the query file and this test's set name twice.
    String printed = out(() -> StatServConnection.main(new String[] { query, set, set }));

    // The first block, up to the first empty line, holds the lemma-tag counts of the 6 query
    // tokens; "Bilarna" and "bilarna" both become bil_nn, tf 2.
    String[] lemmaTag = printed.split("\n\n")[0].split("\n");
    assertTrue(printed, lemmaTag[0].equals("Tokens in the text: 6"));
    assertTrue(printed, printed.contains("\nbil_nn\ttf: 2\n"));
    // The set holds 8 tokens, 5 from a.txt and 3 from b.txt, full stops included.
    assertTrue(printed, printed.contains("Tokens in the data set: 8\nDocuments in the data set: 2\n"));
    assertTrue(printed, printed.contains("\nbil_nn\ttf: 2\tdf: 2\n"));
    assertTrue(printed, printed.contains("\nrulla_vb\ttf: 1\tdf: 1\n"));
    // Word-tag counts keep forms as written, so bilarna and Bilarna are apart; lines with tf only
    // are the query's own counts, lines with df come from the set.
    assertTrue(printed, printed.contains("\nbilarna_nn\ttf: 1\tdf: 1\n"));
    assertTrue(printed, printed.contains("\nBilarna_nn\ttf: 1\n"));
  }
}
