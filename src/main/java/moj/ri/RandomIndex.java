package moj.ri;

/**
 * A random index, as handed to its weighting scheme; SparseDistributedMemory is one.
 */
public interface RandomIndex {
}
