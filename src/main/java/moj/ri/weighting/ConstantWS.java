package moj.ri.weighting;

import moj.ri.RandomLabel;

public class ConstantWS extends WeightingScheme {

	private static final long serialVersionUID = 7346753843545242078L;

	/**
	 * The Constant weighting scheme is just like the 'Permutating' weighting scheme (applies all
	 * context vectors onto the focusword's index vector with the same importance, in this case one)
	 * but does not shift the context vectors. 
	 * 
	 * @param focusLabel
	 * @param distance
	 * @param leftContextLabel
	 * @return context vector
	 */
	@Override
	public float[] applyLeftWeighting(RandomLabel focusLabel, int distance, RandomLabel leftContextLabel) {
		// The focus label's own context array is changed in place and returned, so each call adds
		// onto what earlier calls left there.
		float[] focusContext = focusLabel.getContext();
		
		
		
		
		// for all the context vector's values
		final int[] negs = leftContextLabel.getNegativePositions();
		// Every negative position subtracts exactly one and distance is ignored, so near and far
		// context words weigh the same.
		for (int current = 0; current < negs.length; current++) {

			focusContext[negs[current]] += -1.0f;
		}

		final int[] poss = leftContextLabel.getPositivePositions();
		for (int current = 0; current < poss.length; current++) {
			focusContext[poss[current]] += 1.0f;
		}
		
		return focusContext;
	}

	/*
	 * The Constant weighting scheme does not take the difference between
	 * left and right of context into account, and therefore
	 * does not treat the left context any different from the 
	 * right context.
	 */
	@Override
	public float[] applyRightWeighting(RandomLabel focusLabel, int distance, RandomLabel rightContextLabel) {

		// Same as the left side, so a context word adds the same amount whichever side it is on.
		float[] focusContext = focusLabel.getContext();
		
		
		// for all the context vector's values
		final int[] negs = rightContextLabel.getNegativePositions();
		for (int current = 0; current < negs.length; current++) {

			focusContext[negs[current]] += -1.0f;
		}

		final int[] poss = rightContextLabel.getPositivePositions();
		for (int current = 0; current < poss.length; current++) {
			focusContext[poss[current]] += 1.0f;
		}
		
		
		return focusContext;
	}

}
