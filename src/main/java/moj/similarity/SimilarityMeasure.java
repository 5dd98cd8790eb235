/*
 * Turns a float data matrix into a matrix of pairwise scores.
 */
package moj.similarity;

public abstract class SimilarityMeasure {

    public abstract double[][] analyzeMatrix(float[][] data_matrix);
}
