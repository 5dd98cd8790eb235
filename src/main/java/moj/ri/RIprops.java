/*
 * Holds random-indexing settings read from a properties file, and writes them back under the same
 * keys. Each missing key, or every key if the file is absent, falls back on the built-in default
 * string. The constructor does all the loading, so the public fields are set once it returns.
 * writeProperties then emits key = value lines that Properties.load can read back.
 */
package moj.ri;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class RIprops {
	private static final String _dimensionality = "1800";
	private static final String _random_degree = "8";
	private static final String _seed = "710225";
	private static final String _left_window_size = "4";
	private static final String _right_window_size = "4";
	private static final String _weighting_scheme = "moj.ri.weighting.MangesWS";
	private static final String _document_labels = "False";
	private static final String _unary_labels = "False";

	public int dimensionality, randomDegree, seed, leftWindowSize, rightWindowSize;
	public String weightingScheme;
	public boolean documentLabels, unaryLabels;

	public RIprops(String propsfile) {
		try {
			Properties props = new Properties();
			// A missing file is not an error: props stays empty and each getProperty below returns
			// its default.
			if (new File(propsfile).exists())
				try (FileInputStream in = new FileInputStream(propsfile)) { props.load(in); }

			dimensionality = Integer.parseInt(props.getProperty("dimensionality",_dimensionality));
			randomDegree = Integer.parseInt(props.getProperty("random_degree",_random_degree));
			seed = Integer.parseInt(props.getProperty("seed",_seed));
			leftWindowSize = Integer.parseInt(props.getProperty("left_window_size",_left_window_size));
			rightWindowSize = Integer.parseInt(props.getProperty("right_window_size",_right_window_size));
			weightingScheme = props.getProperty("weighting_scheme",_weighting_scheme);
			// Boolean.valueOf gives true only for the text true in any letter case, so any other
			// value means false.
			documentLabels = Boolean.valueOf(props.getProperty("document_labels",_document_labels));
			unaryLabels = Boolean.valueOf(props.getProperty("unary_labels",_unary_labels));
		} catch (Exception ex) {
			// Any read or number-format failure is rethrown with the file name, keeping the
			// original exception as its cause.
			throw new IllegalArgumentException("Bad settings in " + propsfile + ": " + ex.getMessage(), ex);
		}
	}

	public void writeProperties(OutputStreamWriter osw) {
		try {
			osw.write("dimensionality = " + dimensionality + "\n");
			osw.write("random_degree = " + randomDegree + "\n");
			osw.write("seed = " + seed + "\n");
			osw.write("left_window_size = " + leftWindowSize + "\n");
			osw.write("right_window_size = " + rightWindowSize + "\n");
			osw.write("weighting_scheme = " + weightingScheme + "\n"); 
			osw.write("document_labels = " + documentLabels + "\n"); 
			osw.write("unary_labels = " + unaryLabels + "\n");
			// Flushes but leaves the writer open for the caller; write errors are printed to
			// standard error, not thrown.
			osw.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
