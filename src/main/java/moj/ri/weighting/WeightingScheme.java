package moj.ri.weighting;

import java.io.Serializable;

import moj.ri.RandomIndex;
import moj.ri.RandomLabel;

/**
 * Implementations add a context label's signed positions into the focus label's context array and
 * return that same array.
 */
public abstract class WeightingScheme implements Serializable {

	private static final long serialVersionUID = -6781079375065063171L;
	/**
	 * Not transient, so it is serialized along with the scheme.
	 */
	protected RandomIndex index;

	/**
	 * Sets the index this scheme should operate upon.
	 *
	 * @param index
	 *            the index this scheme should operate upon
	 */
	public void setIndex(RandomIndex index) {
		this.index = index;
	}

	/**
	 * Applies the weighting scheme.
	 *
	 * @param focusLabel
	 *            the label of focus to which weighting should be applied
	 * @param distance
	 *            the distance of the left term vector from focus
	 * @param leftTermLabel
	 *            the label of a term to the left of focus
	 * @return the focus label's context vector
	 */
	public abstract float[] applyLeftWeighting(RandomLabel focusLabel, int distance, RandomLabel leftTermLabel);

	/**
	 * Applies the weighting scheme.
	 *
	 * @param focusLabel
	 *            the label of focus to which weighting should be applied
	 * @param distance
	 *            the distance of the right term vector from focus
	 * @param rightTermLabel
	 *            the label of a term to the right of focus
	 * @return the focus label's context vector
	 */
	public abstract float[] applyRightWeighting(RandomLabel focusLabel, int distance, RandomLabel rightTermLabel);

}
