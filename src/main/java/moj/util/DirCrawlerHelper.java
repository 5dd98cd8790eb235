package moj.util;

import java.io.File;

/**
 * Abstract Helper class for processing files.
 */
@Deprecated
public abstract class DirCrawlerHelper {

	/**
	 * This is where the instance has to do all the things we actually want
	 * it to do. The File object given as an argument needs to be processed.
	 * It should already be treated as a basic file, so only text files 
	 * should be fed to this method.
	 * 
	 * @param file the file to process
	 */
	public abstract void doForAll(File file);
}
