/*
 * Exercises SparseDistributedMemory, which builds a context vector for each word from the labels
 * of the words around it. The tests bear out the constructor's dimension, non-zero entries per
 * label, seed and left and right window as its first five numbers. Before reading vectors, counts
 * or saving, each test runs finished, which calls finalize and waits for finishedUpdating, so that
 * pending updates are done. RecordingWS logs what the store hands its weighting scheme, signs
 * counts a vector's +1 and -1 entries, and loaded reads a saved index back.
 */
package moj.ri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

import moj.ri.weighting.ConstantWS;
import moj.ri.weighting.MangesWS;
import moj.ri.weighting.WeightingScheme;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SparseDistributedMemoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records each call as focus, side, context word and distance. */
	public static class RecordingWS extends WeightingScheme {
		/**
		 * Synchronized so that calls from several updating threads can be logged at once.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		/**
		 * Hands back the focus word's context unchanged; only the log entry, such as "c<a2" for a
		 * two places left of c, matters.
		 */
		public float[] applyLeftWeighting(RandomLabel focus, int distance, RandomLabel left) {
			calls.add(focus.getWord() + "<" + left.getWord() + distance);
			return focus.getContext();
		}

		public float[] applyRightWeighting(RandomLabel focus, int distance, RandomLabel right) {
			calls.add(focus.getWord() + ">" + right.getWord() + distance);
			return focus.getContext();
		}
	}

	/**
	 * Polls every 5 ms with no timeout, so a store that never finishes hangs the test.
	 */
	static SparseDistributedMemory finished(SparseDistributedMemory sdm) throws InterruptedException {
		sdm.finalize();
		while (!sdm.finishedUpdating())
			Thread.sleep(5);
		return sdm;
	}

	/** Counts of +1 and -1 values in a vector. */
	static int[] signs(float[] vector) {
		int[] signs = new int[2];
		for (float value : vector) {
			// Only exact +1 and -1 count; summed or weighted values are skipped.
			if (value == 1f) signs[0]++;
			if (value == -1f) signs[1]++;
		}
		return signs;
	}

	static SparseDistributedMemory loaded(String name) throws Exception {
		SparseDistributedMemory sdm = new SparseDistributedMemory(0, 0, 0, 0, 0, new ConstantWS());
		sdm.load(name);
		return sdm;
	}

	@Test
	public void handsEachWordInTheWindowToTheSchemeWithItsDistance() throws Exception {
		RecordingWS ws = new RecordingWS();
		SparseDistributedMemory sdm = new SparseDistributedMemory(100, 4, 1, 2, 1, ws);

		// 4 tokens: spaces, tab and newline all separate words, runs of whitespace give no empty
		// tokens, and A becomes a.
		assertEquals(4, sdm.addText(" A b\tc  d\n"));
		finished(sdm);

		Collections.sort(ws.calls);
		// Sorted because calls may come in any order; with 2 words left and 1 right, c sees a at 2
		// and b at 1 on its left and d at 1 on its right.
		assertEquals(Arrays.asList("a>b1", "b<a1", "b>c1", "c<a2", "c<b1", "c>d1", "d<b2", "d<c1"), ws.calls);
		assertEquals(4, sdm.getWordsIndexed());
	}

	@Test
	public void labelsHangOnTheSeedAndTheWordAlone() throws Exception {
		SparseDistributedMemory first = new SparseDistributedMemory(50, 6, 7, 0, 1, new ConstantWS());
		first.addText("x y");
		SparseDistributedMemory second = new SparseDistributedMemory(50, 6, 7, 0, 1, new ConstantWS());
		second.addText("q r");
		second.addText("z y");
		SparseDistributedMemory otherSeed = new SparseDistributedMemory(50, 6, 8, 0, 1, new ConstantWS());
		otherSeed.addText("x y");
		SparseDistributedMemory unary = new SparseDistributedMemory(50, 6, 7, 0, 1, new ConstantWS());
		unary.setUnaryLabels(true);
		unary.addText("x y");
		finished(first); finished(second); finished(otherSeed); finished(unary);

		// with ConstantWS the context of the word before y is y's label
		assertArrayEquals(first.getContextVector("x"), second.getContextVector("z"), 0f);
		// A label has 6 non-zero entries, three +1 and three -1; another seed gives x another
		// vector.
		assertArrayEquals(new int[] { 3, 3 }, signs(first.getContextVector("x")));
		assertFalse(Arrays.equals(first.getContextVector("x"), otherSeed.getContextVector("x")));
		// Unary labels give one +1 and one -1 here.
		assertArrayEquals(new int[] { 1, 1 }, signs(unary.getContextVector("x")));

		// The unary setting and the vector survive save and load.
		unary.save(tmp.getRoot() + "/unary");
		assertArrayEquals(unary.getContextVector("x"), loaded(tmp.getRoot() + "/unary").getContextVector("x"), 0f);
	}

	@Test
	public void documentLabelsAddToEveryFocusWordOncePerText() throws Exception {
		SparseDistributedMemory sdm = new SparseDistributedMemory(100, 4, 1, 0, 0, new ConstantWS());
		sdm.setDocumentLabels(true);
		// With no window the text's label is the only context; x, seen twice, still has plain ±1
		// entries, 2 of each, so the label was added once, and y gets the same vector.
		sdm.addText("x y x");
		finished(sdm);

		assertArrayEquals(new int[] { 2, 2 }, signs(sdm.getContextVector("x")));
		assertArrayEquals(sdm.getContextVector("x"), sdm.getContextVector("y"), 0f);
	}

	@Test
	public void limitedVocabularyPrunesAndPurgesTheOtherWords() throws Exception {
		SparseDistributedMemory sdm = new SparseDistributedMemory(100, 4, 1, 1, 1, new ConstantWS());
		// Only cat is kept, but the and sat still lend their labels, two of 4 non-zero entries
		// each, to its vector.
		sdm.addVocabulary(new HashSet<String>(Arrays.asList("cat")));
		sdm.addText("the cat sat");
		finished(sdm);

		assertNull(sdm.getContextVector("the"));
		assertArrayEquals("the others serve as context", new int[] { 4, 4 }, signs(sdm.getContextVector("cat")));
		// size still counts all 3 words until purgeIndex removes the 2 outside the vocabulary and
		// returns that count; purged state and vocabulary survive save and load.
		assertEquals(3, sdm.size());
		assertFalse(sdm.isPurged());

		assertEquals(2, sdm.purgeIndex());
		assertTrue(sdm.isPurged());
		sdm.save(tmp.getRoot() + "/purged");
		SparseDistributedMemory back = loaded(tmp.getRoot() + "/purged");
		assertTrue(back.isPurged());
		assertEquals(1, back.size());
		assertEquals(new HashSet<String>(Arrays.asList("cat")), back.getVocabulary());
	}

	@Test
	public void plainAndCompressedSavesLoadBackWhole() throws Exception {
		SparseDistributedMemory sdm = new SparseDistributedMemory(200, 8, 3, 2, 2, new MangesWS());
		// &, angle brackets and quotes must survive the saved XML; R&D and r&d are one term with
		// TF 2, and the two texts hold 6 + 4 = 10 words.
		sdm.addText("R&D <b> \"quoted\" text about r&d");
		sdm.addText("more text about <b>");
		finished(sdm);
		String plain = tmp.getRoot() + "/plain", zipped = tmp.getRoot() + "/zipped";
		sdm.save(plain);
		// save writes plain.xml; saveCompressed writes zipped.xml.zip holding an entry zipped.xml.
		sdm.saveCompressed(zipped);

		assertTrue(new File(plain + ".xml").isFile());
		try (ZipFile zip = new ZipFile(zipped + ".xml.zip")) {
			assertTrue(zip.getEntry("zipped.xml") != null);
		}
		// load takes the bare name for either form, and also the full .xml path.
		for (String name : new String[] { plain, zipped, plain + ".xml" }) {
			SparseDistributedMemory back = loaded(name);
			assertEquals(sdm.getTermFrequencies(), back.getTermFrequencies());
			assertEquals(Long.valueOf(2), back.getTermFrequencies().get("r&d"));
			for (String word : sdm.getTermFrequencies().keySet())
				assertArrayEquals(word, sdm.getContextVector(word), back.getContextVector(word), 0f);
			assertEquals(10, back.getWordsIndexed());
		}
	}

	@Test
	public void textsOnManyThreadsLoseNothing() throws Exception {
		SparseDistributedMemory single = new SparseDistributedMemory(100, 4, 1, 2, 2, new ConstantWS());
		SparseDistributedMemory many = new SparseDistributedMemory(100, 4, 1, 2, 2, new ConstantWS());
		// With 4 threads the counts and vectors must equal those of one thread fed the same 400
		// texts; "a" occurs 3 times per text, 1200 in all.
		many.setMaxNumThreads(4);
		assertEquals(4, many.getMaxNumThreads());
		for (int i = 0; i < 400; i++) {
			String text = "a b a c b a d " + (i % 7);
			single.addText(text);
			many.addText(text);
		}
		finished(single);
		finished(many);

		assertEquals(Long.valueOf(1200), many.getTermFrequencies().get("a"));
		assertEquals(single.getTermFrequencies(), many.getTermFrequencies());
		for (String word : single.getTermFrequencies().keySet())
			assertArrayEquals(word, single.getContextVector(word), many.getContextVector(word), 0f);
	}
}
