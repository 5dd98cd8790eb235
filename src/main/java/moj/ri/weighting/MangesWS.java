package moj.ri.weighting;

import moj.ri.RandomLabel;

public class MangesWS extends WeightingScheme {

	private static final long serialVersionUID = 7346753843545242078L;

	/**
	 * The Manges weighting scheme does not shift context vectors like the
	 * permutating scheme.
	 * Instead, it merely weighs the context vectors depending
	 * on their distance from the focus word, with a weight that
	 * decreases exponentially with the distance.
	 * 
	 * @param focusLabel
	 * @param distance
	 * @param leftContextLabel
	 * @return context vector
	 */
	@Override
	public float[] applyLeftWeighting(RandomLabel focusLabel, int distance, RandomLabel leftContextLabel) 
	{
		// The focus label's context array is updated in place; the returned array is that same
		// array.
		float[] focusContext = focusLabel.getContext();
		
		// weight is 1 at distance one and halves with every further step
		float multiplier =	(float) Math.pow(2.0D, 1-distance);
		

		
		// everything in the context label is multiplied with 2^(1-distance)
		final int[] negs = leftContextLabel.getNegativePositions();
		for (int current = 0; current < negs.length; current++) {

			// At distance 3 the multiplier is 0.25, so each negative position loses 0.25. At
			// distance 0 it is 2, and it keeps doubling for negative distances.
			focusContext[negs[current]] += -multiplier;
		}

		final int[] poss = leftContextLabel.getPositivePositions();
		for (int current = 0; current < poss.length; current++) {
			focusContext[poss[current]] += multiplier;
		}
		
		return focusContext;
	}

	/*
	 * The Manges weighting scheme does not take the difference between
	 * left and right of context into account, and therefore
	 * does not treat the left context any different from the 
	 * right context.
	 */
	@Override
	public float[] applyRightWeighting(RandomLabel focusLabel, int distance, RandomLabel rightContextLabel) {

		// Identical to the left side, so the side of the context word has no effect on the result.
		float[] focusContext = focusLabel.getContext();
		
		// weight is 1 at distance one and halves with every further step
		float multiplier =	(float) Math.pow(2.0D, 1-distance);
		

		
		// everything in the context label is multiplied with 2^(1-distance)
		final int[] negs = rightContextLabel.getNegativePositions();
		for (int current = 0; current < negs.length; current++) {

			focusContext[negs[current]] += -multiplier;
		}

		final int[] poss = rightContextLabel.getPositivePositions();
		for (int current = 0; current < poss.length; current++) {
			focusContext[poss[current]] += multiplier;
		}
		
		return focusContext;
	}

}
