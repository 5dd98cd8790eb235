package moj.ri;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

import moj.ri.weighting.WeightingScheme;
import moj.util.TagStripper;

/**
 * A random index: every word gets a random label, and the context vector of a focus word sums
 * the labels of the words around it, weighed by the weighting scheme. Texts are indexed on a pool
 * of threads; saved indexes are XML that IndexHandler reads back.
 */
public class SparseDistributedMemory implements RandomIndex {
	private int dimensionality;
	private int randomDegree;
	private int seed;
	private int leftWindowSize;
	private int rightWindowSize;
	private WeightingScheme scheme;
	private boolean allLowerCase = true;
	private boolean unaryLabels = false;
	private boolean documentLabels = false;
	private boolean purged = false;
	private final AtomicLong wordsIndexed = new AtomicLong();
	private final AtomicLong documentsIndexed = new AtomicLong();
	private ConcurrentHashMap<String, RandomLabel> labels = new ConcurrentHashMap<String, RandomLabel>();
	/**
	 * The limited vocabulary; empty means every word is a focus word.
	 */
	private final Set<String> vocabulary = new HashSet<String>();
	private int maxNumThreads = 1;
	private ThreadPoolExecutor pool = null;

	public SparseDistributedMemory(int dimensionality, int randomDegree, int seed, int leftWindowSize,
			int rightWindowSize, WeightingScheme scheme) {
		this.dimensionality = dimensionality;
		this.randomDegree = randomDegree;
		this.seed = seed;
		this.leftWindowSize = leftWindowSize;
		this.rightWindowSize = rightWindowSize;
		this.scheme = scheme;
		scheme.setIndex(this);
	}

	public void setAllLowerCase(boolean allLowerCase) {
		this.allLowerCase = allLowerCase;
	}

	/**
	 * Unary labels have one positive and one negative position, so the index records random
	 * degree 2.
	 */
	public void setUnaryLabels(boolean unaryLabels) {
		this.unaryLabels = unaryLabels;
		if (unaryLabels)
			randomDegree = 2;
	}

	public void setDocumentLabels(boolean documentLabels) {
		this.documentLabels = documentLabels;
	}

	/**
	 * Takes effect when the first text starts the pool.
	 */
	public void setMaxNumThreads(int maxNumThreads) {
		this.maxNumThreads = maxNumThreads;
	}

	public int getMaxNumThreads() {
		return maxNumThreads;
	}

	public long getWordsIndexed() {
		return wordsIndexed.get();
	}

	public int size() {
		return labels.size();
	}

	public boolean isPurged() {
		return purged;
	}

	public void addVocabulary(Set<String> words) {
		vocabulary.addAll(words);
	}

	public Set<String> getVocabulary() {
		return vocabulary;
	}

	/**
	 * The context vector of a word, or null when the word has none.
	 */
	public float[] getContextVector(String word) {
		RandomLabel label = labels.get(word);
		return (label == null) ? null : label.getContext();
	}

	public Map<String, Long> getTermFrequencies() {
		Map<String, Long> tf = new HashMap<String, Long>();
		for (RandomLabel label : labels.values())
			tf.put(label.getWord(), label.getTermFrequency());
		return tf;
	}

	/**
	 * Hands a text, split on white space, to the pool of indexing threads. Once finalize() has
	 * stopped the pool, texts are dropped.
	 *
	 * @return the number of tokens taken
	 */
	public int addText(String text) {
		if (allLowerCase)
			text = text.toLowerCase();
		final String[] words = text.trim().split("\\s+");
		if (words[0].length() == 0 || startPool().isShutdown())
			return 0;
		final long document = documentsIndexed.incrementAndGet();
		wordsIndexed.addAndGet(words.length);
		pool.execute(new Runnable() {
			public void run() {
				index(words, document);
			}
		});
		return words.length;
	}

	private synchronized ThreadPoolExecutor startPool() {
		// A full queue makes the caller index the text itself, so texts are not read far ahead.
		if (pool == null)
			pool = new ThreadPoolExecutor(maxNumThreads, maxNumThreads, 0L, TimeUnit.MILLISECONDS,
					new ArrayBlockingQueue<Runnable>(maxNumThreads), new ThreadPoolExecutor.CallerRunsPolicy());
		return pool;
	}

	/**
	 * Stops the pool once the texts handed over are indexed.
	 */
	@Override
	public void finalize() {
		if (pool != null)
			pool.shutdown();
	}

	public boolean finishedUpdating() {
		return pool == null || pool.isTerminated();
	}

	private void index(String[] words, long document) {
		RandomLabel[] text = new RandomLabel[words.length];
		for (int i = 0; i < words.length; i++)
			text[i] = labels.computeIfAbsent(words[i], word -> {
				RandomLabel label = newLabel(word);
				if (!vocabulary.isEmpty() && !vocabulary.contains(word))
					label.prune();
				return label;
			});

		for (int i = 0; i < text.length; i++) {
			RandomLabel focus = text[i];
			// the label's lock keeps texts that update the same word at once from losing sums
			synchronized (focus) {
				focus.addTermFrequency();
				if (!isFocus(focus))
					continue;
				for (int distance = 1; distance <= leftWindowSize && i - distance >= 0; distance++)
					scheme.applyLeftWeighting(focus, distance, text[i - distance]);
				for (int distance = 1; distance <= rightWindowSize && i + distance < text.length; distance++)
					scheme.applyRightWeighting(focus, distance, text[i + distance]);
			}
		}

		// once per text: document frequency, and the text's own label added with weight 1
		RandomLabel documentLabel = documentLabels ? newLabel("#" + document) : null;
		for (RandomLabel label : new HashSet<RandomLabel>(Arrays.asList(text))) {
			synchronized (label) {
				label.addDocFrequency();
				if (documentLabel != null && isFocus(label)) {
					float[] context = label.getContext();
					for (int position : documentLabel.getPositivePositions())
						context[position] += 1.0f;
					for (int position : documentLabel.getNegativePositions())
						context[position] -= 1.0f;
				}
			}
		}
	}

	private boolean isFocus(RandomLabel label) {
		return label.getContext() != null && (vocabulary.isEmpty() || vocabulary.contains(label.getWord()));
	}

	/**
	 * A new label with random_degree/2 distinct positive and as many negative positions, drawn
	 * from the seed and the word alone, so it does not depend on the order of texts or threads.
	 */
	private RandomLabel newLabel(String word) {
		long wordSeed = seed;
		for (int i = 0; i < word.length(); i++)
			wordSeed = 31 * wordSeed + word.charAt(i);
		int n = randomDegree / 2;
		int[] positions = new Random(wordSeed).ints(0, dimensionality).distinct().limit(2 * n).toArray();
		return new RandomLabel(word, null, 0, 0, Arrays.copyOfRange(positions, n, 2 * n),
				Arrays.copyOf(positions, n), new float[dimensionality]);
	}

	/**
	 * Removes every label outside the limited vocabulary; a removal marks the index purged.
	 *
	 * @return the number of labels removed
	 */
	public int purgeIndex() {
		if (vocabulary.isEmpty())
			return 0;
		int before = labels.size();
		labels.keySet().removeIf(word -> !vocabulary.contains(word));
		int removed = before - labels.size();
		if (removed > 0)
			purged = true;
		return removed;
	}

	/**
	 * Saves the index to name.xml.
	 */
	public void save(String name) {
		try {
			write(new FileOutputStream(name + ".xml"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Saves the index to name.xml.zip, a zip holding name.xml.
	 */
	public void saveCompressed(String name) {
		try {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(name + ".xml.zip"));
			zip.putNextEntry(new ZipEntry(new File(name).getName() + ".xml"));
			write(zip);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void write(OutputStream stream) throws IOException {
		Writer out = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.write("<randomlabels dimensionality=\"" + dimensionality + "\" randomness=\"" + randomDegree
				+ "\" seed=\"" + seed + "\" leftWindowSize=\"" + leftWindowSize + "\" rightWindowSize=\""
				+ rightWindowSize + "\" weightingScheme=\"" + scheme.getClass().getName()
				+ "\" documentsIndexed=\"" + documentsIndexed + "\" allLowercase=\"" + allLowerCase
				+ "\" unaryLabels=\"" + unaryLabels + "\" documentLabels=\"" + documentLabels
				+ "\" purged=\"" + purged + "\">\n");
		for (RandomLabel label : labels.values()) {
			out.write("<rl><wd>" + TagStripper.toXMLentities(label.getWord()) + "</wd><md>"
					+ (label.getMetaData() == null ? "" : TagStripper.toXMLentities(label.getMetaData()))
					+ "</md><tf>" + label.getTermFrequency() + "</tf><df>" + label.getDocFrequency() + "</df><neg>");
			writeValues(out, label.getNegativePositions());
			out.write("</neg><pos>");
			writeValues(out, label.getPositivePositions());
			out.write("</pos>");
			if (label.getContext() != null) {
				out.write("<cv>");
				float[] context = label.getContext();
				for (int i = 0; i < context.length; i++)
					out.write((i > 0 ? "," : "") + (context[i] == 0 ? "0" : Float.toString(context[i])));
				out.write("</cv>");
			}
			out.write("</rl>\n");
		}
		if (!vocabulary.isEmpty()) {
			out.write("<vocabulary>");
			for (String word : vocabulary)
				out.write("<wd>" + TagStripper.toXMLentities(word) + "</wd>");
			out.write("</vocabulary>\n");
		}
		out.write("</randomlabels>\n");
		out.close();
	}

	private static void writeValues(Writer out, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++)
			out.write((i > 0 ? "," : "") + values[i]);
	}

	/**
	 * Loads the index from name, name.xml or name.xml.zip, the first that exists, and takes over
	 * its settings, weighting scheme, labels, vocabulary and counts.
	 */
	public void load(String name) throws Exception {
		File file = new File(name);
		if (!file.exists())
			file = new File(name + ".xml");
		if (!file.exists())
			file = new File(name + ".xml.zip");
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		if (file.getName().endsWith(".zip")) {
			ZipInputStream zip = new ZipInputStream(in);
			zip.getNextEntry();
			in = zip;
		}
		IndexHandler handler = new IndexHandler(vocabulary.isEmpty() ? null : vocabulary);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} finally {
			in.close();
		}
		dimensionality = handler.dimensionality;
		randomDegree = handler.randomDegree;
		seed = handler.randomSeed;
		leftWindowSize = handler.leftWindowSize;
		rightWindowSize = handler.rightWindowSize;
		scheme = (WeightingScheme) Class.forName(handler.weightingScheme).getDeclaredConstructor().newInstance();
		scheme.setIndex(this);
		labels = handler.randomIndex;
		vocabulary.addAll(handler.vocabulary);
		wordsIndexed.set(handler.wordsIndexed);
		documentsIndexed.set(handler.documentsIndexed);
		allLowerCase = handler.allLowercase;
		unaryLabels = handler.unaryLabels;
		documentLabels = handler.documentLabels;
		purged = handler.purged;
	}
}
