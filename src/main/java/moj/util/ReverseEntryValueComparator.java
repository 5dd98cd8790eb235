/*
 * Orders string-to-float map entries by descending value, breaking ties between equal values by
 * descending key.
 */
package moj.util;

import java.util.Comparator;
import java.util.Map;

public class ReverseEntryValueComparator implements Comparator<Map.Entry<String, Float>>
{

    public int compare(Map.Entry<String, Float> e1, Map.Entry<String, Float> e2)
    {
        int diff = e1.getValue().compareTo(e2.getValue());
        if (diff == 0)
            diff = e1.getKey().compareTo(e2.getKey());
        // Negating reverses both orders, so an entry valued 0.9 sorts before one valued 0.5.
        return -diff;
    }
}
