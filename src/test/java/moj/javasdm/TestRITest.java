/*
 * Trains a tiny index with TrainRI and checks what TestRI prints for it. One test ranks the most
 * frequent words; the other takes targets, a restricted neighbour set and descriptions from files.
 */
package moj.javasdm;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestRITest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String index() throws Exception {
    File dir = tmp.newFolder("texts");
    // Cat and kitten share the context drinks milk, and dog and puppy share eats bones, so each
    // pair should end up close.
    write(new File(dir, "a.txt"), "the cat drinks milk . the kitten drinks milk . a dog eats bones . a puppy eats bones .\n");
    write(new File(dir, "b.txt"), "my cat drinks milk . my kitten drinks milk . the dog eats bones . the puppy eats bones .\n");
    String name = tmp.getRoot() + "/index";
    File props = write(tmp.newFile(), "start_new_index = true\nleft_window_size = 2\nright_window_size = 2\n");
    out(() -> TrainRI.main(new String[] { dir.getPath(), name, props.getPath() }));
    return name;
  }

  private String test(String index, String properties) throws Exception {
    File props = write(tmp.newFile(), properties);
    return out(() -> TestRI.main(new String[] { index, props.getPath() }));
  }

  @Test
  public void printsTheNearestNeighboursOfTheMostFrequentWords() throws Exception {
    String printed = test(index(), "number_of_targets = 3\nnumber_of_neighbours = 2\n");

    assertTrue(printed, printed.contains("11 wordforms/index terms in index"));
    // bones, drinks, eats, milk and the have tf 4; ties go alphabetically
    String[] blocks = printed.substring(printed.indexOf("\n\nbones (tf 4)") + 2).split("\n\n");
    // Three targets give three blocks after the word count line.
    assertEquals(3, blocks.length);
    assertTrue(blocks[1], blocks[1].startsWith("drinks (tf 4)\n"));
    assertTrue(blocks[2], blocks[2].startsWith("eats (tf 4)\n"));
    String[] neighbours = blocks[2].split("\n");
    // The header line plus the two neighbours asked for.
    assertEquals(3, neighbours.length);
    assertTrue(Float.parseFloat(neighbours[1].split("\t")[1]) >= Float.parseFloat(neighbours[2].split("\t")[1]));
  }

  @Test
  public void targetsFromAFileAgainstARestrictedSetWithDescriptions() throws Exception {
    String index = index();
    // Kitten is expected to come out lowercased as kitten; horse never occurs in the texts.
    File targets = write(tmp.newFile("targets.txt"), "Kitten\ncat\nhorse\n");
    File restricted = write(tmp.newFile("restricted.txt"), "cat\npuppy\nkitten\nhorse\n");
    File descriptions = write(tmp.newFile("descriptions.txt"), "cat\ta small feline\npuppy\ta young dog\n");

    String printed = test(index, "vocabulary_file = " + targets + "\nrestricted_result_set = " + restricted
        + "\nresult_set_descriptions = " + descriptions + "\nnumber_of_neighbours = 5\n");

    // Blocks come in alphabetical order: cat, horse, kitten.
    String[] blocks = printed.substring(printed.indexOf("cat (tf 2)")).split("\n\n");
    String[] cat = blocks[0].split("\n");
    // Of the restricted words, cat is the target itself and horse has no vector, which leaves
    // kitten and puppy.
    assertEquals(3, cat.length);
    assertTrue(cat[1], cat[1].matches("  kitten\t0\\.9[0-9]*"));
    assertTrue(cat[2], cat[2].matches("  puppy\t[-0-9.E]+\ta young dog"));
    // A missing target prints one line and then a blank line, so it forms a block of its own.
    assertEquals("horse is not in the index", blocks[1]);
    assertTrue(blocks[2], blocks[2].startsWith("kitten (tf 2)\n  cat\t0.9") && blocks[2].contains("\ta small feline"));
  }
}
