package moj.ri.weighting;

import moj.ri.RandomLabel;

public class PermutatingWS extends WeightingScheme
{

	private static final long serialVersionUID = 7346753843545242078L;

	@Override
	/**
	 * The permutation weighting scheme: the positions of the context label's
	 * values are shifted by the distance to the focus word (to the left for
	 * left context, to the right for right context), wrapping around at the
	 * ends of the vector, and then added onto the focus word's context vector,
	 * incremented by one for positive and decremented by one for negative values.
	 * @param focusLabel
	 * @param distance
	 * @param leftContextLabel
	 */
	public float[] applyLeftWeighting(RandomLabel focusLabel, int distance, RandomLabel leftContextLabel)
	{

		// Changed in place and returned. Left context moves positions toward lower indices, right
		// context toward higher, so the same word lands on different positions depending on its
		// side.
		float[] focusContext = focusLabel.getContext();
		
		// for all the context vector's values
		final int[] negs = leftContextLabel.getNegativePositions();
		// The wrap adds the vector length only once, so distance must not exceed that length.
		// Otherwise the index stays negative and the array access throws.
		for (int current = 0; current < negs.length; current++) {
			// ensures that the applied values are 'rolled through' to the end again
			// if the array indices are negative, e.g.:
			// array index -2 results in 1 if array length is 3
			if ( negs[current]-distance < 0 ) {
				focusContext[focusContext.length + negs[current]-distance] += -1.0f;
			} else {
				focusContext[negs[current]-distance] += -1.0f;
			}
		}

		final int[] poss = leftContextLabel.getPositivePositions();
		for (int current = 0; current < poss.length; current++) {
			if ( poss[current]-distance < 0 ) {
				focusContext[focusContext.length + poss[current]-distance] += 1.0f;
			} else {
				focusContext[poss[current]-distance] += 1.0f;
			}
		}
		
		return focusContext;
	}

	@Override
	public float[] applyRightWeighting(RandomLabel focusLabel, int distance, RandomLabel rightContextLabel)
	{

		float[] focusContext = focusLabel.getContext();
		
		// for all the context vector's values
		final int[] negs = rightContextLabel.getNegativePositions();
		for (int current = 0; current < negs.length; current++) {
			// ensures that the applied values are 'rolled through' to the beginning again
			// if the new array indices are beyond the array's length:
			// e.g.: array index 5 results in 2 if array length is 3
			if ( negs[current]+distance > focusContext.length-1 ) {
				focusContext[ negs[current]+distance - focusContext.length] += -1.0f;
			} else {
				focusContext[negs[current]+distance] += -1.0f;
			}
		}

		final int[] poss = rightContextLabel.getPositivePositions();
		for (int current = 0; current < poss.length; current++) {
			if ( poss[current]+distance > focusContext.length-1 ) {
				focusContext[poss[current]+distance - focusContext.length] += 1.0f;
			} else {
				focusContext[poss[current]+distance] += 1.0f;
			}
		}
		
		return focusContext;
	}

}
