package moj.ri;

/**
 * A word's random label (its sparse positive and negative positions), its counts and its context
 * vector. A pruned label has no context vector and serves only as context for other words.
 */
public class RandomLabel {
	private final String word;
	private final String metaData;
	private long termFrequency;
	private int docFrequency;
	private final int[] negativePositions;
	private final int[] positivePositions;
	private float[] context;

	public RandomLabel(String word, String metaData, long termFrequency, int docFrequency,
			int[] negativePositions, int[] positivePositions, float[] context) {
		this.word = word;
		this.metaData = metaData;
		this.termFrequency = termFrequency;
		this.docFrequency = docFrequency;
		this.negativePositions = negativePositions;
		this.positivePositions = positivePositions;
		this.context = context;
	}

	public String getWord() {
		return word;
	}

	public String getMetaData() {
		return metaData;
	}

	public synchronized long getTermFrequency() {
		return termFrequency;
	}

	public synchronized int getDocFrequency() {
		return docFrequency;
	}

	synchronized void addTermFrequency() {
		termFrequency++;
	}

	synchronized void addDocFrequency() {
		docFrequency++;
	}

	public int[] getNegativePositions() {
		return negativePositions;
	}

	public int[] getPositivePositions() {
		return positivePositions;
	}

	/**
	 * The live context vector, which the weighting schemes add into; null once pruned.
	 */
	public float[] getContext() {
		return context;
	}

	/**
	 * Drops the context vector.
	 */
	public void prune() {
		context = null;
	}
}
