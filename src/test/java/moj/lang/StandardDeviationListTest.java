package moj.lang;

import static moj.TestTools.out;
import static moj.TestTools.write;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StandardDeviationListTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void printsTokensByRisingDeviation() throws Exception {
    // x at 0, 2 and 5: distances 2 and 3; a at 1, 3, 4: distances 2 and 1; y only once
    String path = write(tmp.newFile("s.txt"), "x a x a a x y\n").getPath();

    String printed = out(() -> StandardDeviationList.main(new String[] { path }));

    assertEquals("x\t" + Math.sqrt(6.5 / 6.25) + "\na\t" + Math.sqrt(2.5 / 2.25) + "\n", printed);
  }

  @Test
  public void shortTokensGetOneAndDistancesStayWithinAText() {
    StandardDeviationList sdl = new StandardDeviationList();
    assertEquals(3, sdl.addText(new String[] { "to", "be", "or", "not", "to", "be", "word", "word" }, 3));
    sdl.addText(new String[] { "word", "x", "x", "x", "word" }, 3);
    assertEquals(1.0, sdl.getStandardDeviations().get("to"), 0);
    // distances 1 and 4, not the 2 across the two texts
    assertEquals(Math.sqrt(8.5 / 6.25), sdl.getStandardDeviations().get("word"), 1e-12);

    // the total of distances carries over with the distances: 1, 1, 1 and then 2
    sdl.addText(new String[] { "many", "many", "many", "many" }, 3);
    sdl.addText(new String[] { "many", "x", "many" }, 3);
    assertEquals(Math.sqrt(7.0 / 4 / (25.0 / 16)), sdl.getStandardDeviations().get("many"), 1e-12);
  }
}
