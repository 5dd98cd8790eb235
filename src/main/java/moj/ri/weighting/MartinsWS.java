package moj.ri.weighting;

import moj.ri.RandomLabel;

public class MartinsWS extends WeightingScheme {

	private static final long serialVersionUID = -8256022455724831455L;

	@Override
	/**
	 * The MartinsWS weighting scheme does not shift context vectors.
	 * It weighs the context vectors with 1/distance, doubled when both
	 * the focus word and the context word carry one of the tags
	 * jj, nn, pn, pm or vb.
	 * 
	 * @param focusLabel
	 * @param distance
	 * @param leftContextLabel
	 */
	public float[] applyLeftWeighting(RandomLabel focusLabel, int distance, RandomLabel leftContextLabel) {

		float[] focusContext = focusLabel.getContext();
		
		// The tag must be the final characters after an underscore. For example, "house_nn"
		// matches, but "house_nns" does not. Both words must match for the weight to become 2.
		byte weight = 1;
		if (focusLabel.getWord().matches(".*_(jj|nn|pn|pm|vb)$") 
				&& 
			leftContextLabel.getWord().matches(".*_(jj|nn|pn|pm|vb)$"))
		{
				weight = 2;
		}
		
		// everything in the context label is multiplied with 1/distance
		final int[] negs = leftContextLabel.getNegativePositions();
		for (int current = 0; current < negs.length; current++) {

			// This is float division: at distance 4 with weight 2, each position changes by 0.5.
			// Distance 0 adds an infinite value.
			focusContext[negs[current]] += -1.0f/distance*weight;

		}

		final int[] poss = leftContextLabel.getPositivePositions();
		for (int current = 0; current < poss.length; current++) {
			focusContext[poss[current]] += 1.0f/distance*weight;
		
		}
		
		return focusContext;
	}

	/*
	 * The MartinsWS weighting scheme does not take the difference between
	 * left and right of context into account, and therefore
	 * does not treat the left context any different from the 
	 * right context.
	 */
	@Override
	public float[] applyRightWeighting(RandomLabel focusLabel, int distance, RandomLabel rightContextLabel) {

		float[] focusContext = focusLabel.getContext();
		
		byte weight = 1;
		// Same tag test as on the left side, applied to the right context word.
		if (focusLabel.getWord().matches(".*_(jj|nn|pn|pm|vb)$") 
				&& 
			rightContextLabel.getWord().matches(".*_(jj|nn|pn|pm|vb)$"))
		{
				weight = 2;
		}

		// everything in the context label is multiplied with 1/distance
		final int[] negs = rightContextLabel.getNegativePositions();
		for (int current = 0; current < negs.length; current++) {

			focusContext[negs[current]] += -1.0f/distance*weight;

		}

		final int[] poss = rightContextLabel.getPositivePositions();
		for (int current = 0; current < poss.length; current++) {
			focusContext[poss[current]] += 1.0f/distance*weight;
		}
		
		return focusContext;
	}

}
