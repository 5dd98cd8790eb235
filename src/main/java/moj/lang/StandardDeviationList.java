package moj.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import moj.util.EntryValueComparator;
import moj.util.FileTools;

/**
 * Builds a list of tokens with the standard deviations of the distances between their occurrences.
 */
public class StandardDeviationList {
	private HashMap<String, Double> _standardDeviations;
	private HashMap<String, ArrayList<Integer>> _distances;
	private HashMap<String, Integer> _totalDistance;
	private HashMap<String, Integer> _lastPosition;


	/**
	 * The constructor.
	 */
	public StandardDeviationList() {
		_standardDeviations = new HashMap<String, Double>();
		_distances = new HashMap<String, ArrayList<Integer>>();
		_totalDistance = new HashMap<String, Integer>();
	}


	/**
	 * Gets a hash map of tokens and their standard deviations.
	 *
	 * @return
	 *      hash map of the tokens with their standard deviations.
	 */
	public HashMap<String, Double> getStandardDeviations() {
		return _standardDeviations;
	}


	/**
	 * Adds the tokens of a text to the object.
	 *
	 * @param text
	 *      the tokens to add to the object
	 *
	 * @return
	 *      the number of words actually added
	 *
	 * @see	#addText(String[], int)
	 */
	public int addText(String[] text) {
		return addText(text, 0);
	}


	/**
	 * Adds the tokens of a text to the object.
	 * Tokens shorter than <code>mintokenlen</code> are not counted
	 * and get a standard deviation of 1.0.
	 *
	 * @param text
	 *      the tokens to add to the object
	 *
	 * @param mintokenlen
	 *      the minimum token length
	 *
	 * @return
	 *      the number of words actually added
	 *
	 * @see	#addText(String[])
	 */
	public int addText(String[] text, int mintokenlen) {
		int counted = 0;
		// Positions are reset on every call, so distances are only measured within one text, while
		// the distance lists and totals carry over between calls.
		_lastPosition = new HashMap<String, Integer>();

		for (int current = 0; current < text.length; ++current) {
			int distance = 0;
			String token = text[current].toLowerCase();
			if (token.length() >= mintokenlen) {
				if (_lastPosition.get(token) == null) {
					// The first occurrence of a token in this text records no distance; its
					// running total starts at 0 and carries over from earlier texts.
					_totalDistance.putIfAbsent(token, new Integer(0));
					_lastPosition.put(token, new Integer(current));
				} else {
					distance = current - _lastPosition.get(token).intValue();
					int totalDistance = distance + _totalDistance.get(token).intValue();
					_totalDistance.put(token, new Integer(totalDistance));
					_lastPosition.put(token, new Integer(current));
					if (_distances.get(token) == null) {
						ArrayList<Integer> distances = new ArrayList<Integer>();
						distances.add(new Integer(distance));
						_distances.put(token, distances);
					} else {
						_distances.get(token).add(new Integer(distance));
					}
				}
				// Counts every occurrence long enough to track, not distinct tokens.
				counted++;
			} else {
				// Short tokens are never tracked and get a fixed 1.0, the same value a token with
				// perfectly even spacing gets.
				_standardDeviations.put(token, new Double(1.0));
			}
		}

		// Calculate standard deviations for each token.
		Iterator<String> iter = _distances.keySet().iterator();
		// Only tokens seen at least twice have a distance list, so tokens seen once get no entry
		// at all. Every tracked token is recomputed, including those from earlier calls.
		while (iter.hasNext()) {
			String token = iter.next();
			double stotal = 0.0;
			double s2total = 0.0;
			double meanx = _totalDistance.get(token).intValue() / _distances.get(token).size();
			for (int i = 0; i < _distances.get(token).size(); ++i) {
				int x = _distances.get(token).get(i).intValue();
				double s = x / meanx;
				s2total += Math.pow(s, 2.0);
				stotal += s;
			}
			double s2mean = s2total / _distances.get(token).size();
			double smean2 = Math.pow(stotal / _distances.get(token).size(), 2.0);
			// This is sqrt(mean(s^2) / mean(s)^2) with s = x / meanx, so meanx cancels out.
			// Distances 2 and 4 give sqrt(10 / 9), about 1.054, and equal distances give exactly
			// 1.0.
			double sigma = Math.sqrt(s2mean / smean2);
			_standardDeviations.put(token, new Double(sigma));
		}

		return counted;
	}


	/**
	 * Main method.
	 *
	 * @param args
	 *      command-line arguments
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("*** StandardDeviationList ***");
			System.out.println("Usage: moj.lang.StandardDeviationList < file>" +
				" (<minimum token length>)");
			System.out.println("< file> : file to build standard deviations on");
			System.out.println("<minimum token length> : minimum length for a token for it to" +
				" be counted");
			System.exit(0);
		}

		int mintokenlen = 0;
		if (args.length > 1) {
			mintokenlen = Integer.parseInt(args[1]);
		}

		GenericTokenizer gt = new GenericTokenizer();
		StandardDeviationList sdl = new StandardDeviationList();

		sdl.addText(gt.getWords(FileTools.readFile2String(args[0])), mintokenlen);

		List<Map.Entry<String, Double>> entries = new ArrayList<Map.Entry<String, Double>>(
			sdl.getStandardDeviations().entrySet());
		// Ordered by EntryValueComparator.
		Collections.sort(entries, new EntryValueComparator());

		for (int i = 0; i < entries.size(); ++i) {
			Map.Entry<String, Double> entry = entries.get(i);
			// Empty tokens from the tokenizer are not printed.
			if (entry.getKey().length() > 0) {
				System.out.println(entry.getKey() + "\t" + entry.getValue());
			}
		}
	}

}
