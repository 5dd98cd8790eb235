package moj.similarity.measures;

import moj.similarity.SimilarityMeasure;

/**
 * This class provides a measure for the similarity of two row vectors in a given data matrix.<br>
 * The similarity measure is the cosine of two vectors.
 */
public class CosineD_row extends SimilarityMeasure
{

    /**
     * This is the method which analyses a given data matrix.
     * <br><br>
     * @param data_matrix the data matrix to be analyzed
     * @return a symmetric matrix holding the cosine similarity of each pair of rows,
     *         with zeros on the diagonal
     */
    @Override
    public double[][] analyzeMatrix(float[][] data_matrix)
    {
        double x;
        double y;
        double xy;
        double sx;
        double sy;
        int dim1 = data_matrix.length;
        double[][] dist_matrix;
        dist_matrix = new double[dim1][dim1];
        for (int i = 0; i < dim1; i++)
        {
            // The diagonal stays 0 instead of a row's self-similarity of 1.
            dist_matrix[i][i] = 0;
        }
        for (int i = 0; i < dim1; i++)
        {
            for (int j = i + 1; j < dim1; j++)
            {
                xy = 0;
                sx = 0;
                sy = 0;
                // Rows of different lengths score 0, because sx and sy stay zero.
                if (data_matrix[i] != null && data_matrix[j] != null && data_matrix[i].length != data_matrix[j].length)
                {
                    dist_matrix[i][j] = 0;
                }
                else if (data_matrix[i] != null && data_matrix[j] != null)
                {
                    for (int k = 0; k < data_matrix[i].length; k++)
                    {
                        x = data_matrix[i][k];
                        y = data_matrix[j][k];
                        xy = xy + x * y;
                        sx = sx + x * x;
                        sy = sy + y * y;
                    }
                }
                else
                {
                    dist_matrix[i][j] = 0;
                }
                // A zero row has no direction, so it scores 0 instead of producing NaN from
                // division by zero.
                if (sx == 0 || sy == 0)
                {
                    dist_matrix[i][j] = dist_matrix[j][i] = 0;
                }
                else
                {
                    // Rows (1,0) and (1,1) give 1/sqrt(1*2), about 0.707. The value is written to
                    // both halves so the matrix stays symmetric.
                    dist_matrix[i][j] = dist_matrix[j][i] = (xy / Math.sqrt(sx * sy));
                }
            }
        }
        return dist_matrix;
    }

}
