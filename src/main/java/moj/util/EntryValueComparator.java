package moj.util;

import java.util.Comparator;
import java.util.Map;

public class EntryValueComparator implements Comparator<Map.Entry<String, Double>>
{

    public int compare(Map.Entry<String, Double> e1, Map.Entry<String, Double> e2)
    {
        // Rising by value, ties by key: the rising twin of ReverseEntryValueComparator.
        int diff = e1.getValue().compareTo(e2.getValue());
        if (diff == 0)
            diff = e1.getKey().compareTo(e2.getKey());
        return diff;
    }
}
