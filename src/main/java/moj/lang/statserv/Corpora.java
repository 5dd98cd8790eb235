package moj.lang.statserv;

import java.util.Set;

public class Corpora {

    // Use default document sets
    public static Set<String> addAllSwedishSets(Set<String> reference_sets) {
    	reference_sets.add("Parole");
    	reference_sets.add("SUC");
    	
    	return reference_sets;
    }
}
