/*
 * Abstract callback; subclasses define what processFile does with a given File.
 */
package moj.util;

import java.io.File;

public abstract class TraverseDirectoryHelper {
	public abstract void processFile(File filename);
}
