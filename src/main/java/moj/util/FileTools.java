package moj.util;

import info.monitorenter.cpdetector.io.ASCIIDetector;
import info.monitorenter.cpdetector.io.CodepageDetectorProxy;
import info.monitorenter.cpdetector.io.JChardetFacade;
import info.monitorenter.cpdetector.io.ParsingDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashSet;

/**
 * A collection of some handy methods for reading files.
 */

public class FileTools {

	/**
	 * Built on the first detecting call and reused by every later call.
	 */
	private static CodepageDetectorProxy cpdet = null;
	
	
	/**
	 * Returns the given file's contents as a String. Tries to determine character set automatically.
	 * 
	 * @param filename the file to read
	 * @return the file's contents
	 */
	public static String readFile2String(String filename) {
		String file = "";
		
		// Detectors are consulted in the order they are added: parsing first, then jchardet, then
		// the ASCII check.
		if ( cpdet == null ) {
			cpdet  = CodepageDetectorProxy.getInstance();
			cpdet.add(new ParsingDetector());
			cpdet.add(JChardetFacade.getInstance());
			cpdet.add(ASCIIDetector.getInstance());
		}

        try {
			// On an IOException the trace is printed and the empty string is returned.
			file = readFile2String(filename, cpdet.detectCodepage(new File(filename).toURI().toURL()));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Returns the given file's contents as a String.
	 * 
	 * @param filename the file to read
	 * @param cs the character set to use or default if not supported
	 * @return the file's contents
	 */
	public static String readFile2String(String filename, Charset cs) {
		StringBuffer doc = new StringBuffer();
		
		try {
			// An unsupported charset falls back to the platform default; cs itself must not be
			// null because its name is read.
			BufferedReader txtbr = new BufferedReader(
					new InputStreamReader(new FileInputStream(filename), Charset.isSupported(cs.name()) ? cs : Charset.defaultCharset()));

			String line = null;
			while ((line = txtbr.readLine()) != null) {
				// readLine drops line terminators, so every line, including the last, ends with a
				// single "\n", and "\r\n" becomes "\n".
				doc.append(line+"\n");
			}
				
			txtbr.close();
		} catch (FileNotFoundException fnfe) {
			// A missing file yields an empty string instead of an exception.
			System.err.println("Error: File '" + filename + "' not found.");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return doc.toString();
	}
	
	/**
	 * Returns the given file's contents as a String, read with the platform's default character set.
	 * 
	 * @param filename the file to read
	 * @return the file's contents
	 */
	public static String readFile2StringVanilla(String filename) {
		StringBuffer doc = new StringBuffer();
		
		try {
			// No charset is given, so the platform default is used.
			BufferedReader txtbr = new BufferedReader(
					new InputStreamReader(new FileInputStream(filename)));

			String line = null;
			while ((line = txtbr.readLine()) != null) {
				doc.append(line+"\n");
			}
				
			txtbr.close();
		} catch (FileNotFoundException fnfe) {
			System.err.println("Error: File '" + filename + "' not found.");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return doc.toString();
	}
	
	/**
	 * This method recursively traverses a directory and calls the helper's processFile 
	 * method for every file found.
	 * 
	 * @param dirItem the directory to traverse
	 * @param oa the helper that processes each file
	 */
	public static void traverseDirectory(String dirItem, TraverseDirectoryHelper oa ) {
	    File file = new File( dirItem );

	    if ( file.isDirectory() ) {
	        String list[] = file.list();

	        // Each entry is resolved against dirItem, and subdirectories are descended into before
	        // the next sibling.
	        for ( int i = 0; list != null && i < list.length; i++ ) {
	            // Apply the function to all files in the directory list
	        	traverseDirectory( dirItem + File.separatorChar + list[i], oa);
	        }
	    }

	    // This Object is a file and needs to be handled
	    final File fileItem = new File(dirItem);
	    // Directories are never passed to processFile; only regular files reach the helper.
	    if (fileItem.isFile()) {
	    	oa.processFile(fileItem);
            }
	}

	/**
	 * Reads a text file containing a vocabulary into a HashSet, in lower case.
	 * The vocabulary is supposed to consist of exactly one word per line.
	 * Lines beginning with '#' are ignored.
	 * 
	 * Any text in a line after a tab will be ignored, e.g. frequencies.
	 * The word needs however to be first.
	 * 
	 * @param vocabularyfile the file to read
	 * @return the HashSet containing all the words from the file.
	 * @see #readVocabulary(String, boolean)
	 */
	public static HashSet<String> readVocabulary(String vocabularyfile) {
		// Lower-casing is the default.
		return FileTools.readVocabulary(vocabularyfile, true);
	}
	
	/**
	 * Reads a text file containing a vocabulary into a HashSet.
	 * The vocabulary is supposed to consist of exactly one word per line.
	 * Lines beginning with '#' are ignored.
	 * 
	 * Any text in a line after a tab will be ignored, e.g. frequencies.
	 * The word needs however to be first.
	 * 
	 * @param vocabularyfile the file to read
	 * @param lc should the words be changed to lower case
	 * @return the HashSet containing all the words from the file.
	 */
	public static HashSet<String> readVocabulary(String vocabularyfile, boolean lc) {
		HashSet<String> wordSet = new HashSet<String>();
		try {
			BufferedReader fr = new BufferedReader(new FileReader(vocabularyfile));
			// Only text before the first tab is kept. A line starting with a tab has indexOf 0 and
			// is kept whole, tab included.
			String word = fr.readLine();
			if ( word != null && word.indexOf("\t") > 0 )
				word = word.split("\t")[0];
			while ( word != null ) {
				// The '#' test runs on the text left after the tab split. Blank lines are added as
				// an empty entry.
				if ( !word.startsWith("#") ) {
					if (lc)
						wordSet.add(word.toLowerCase());
					else
						wordSet.add(word);
				}
				word = fr.readLine();
				if ( word != null && word.indexOf("\t") > 0 )
					word = word.split("\t")[0];
			}
			fr.close();
		} catch (FileNotFoundException fnfe) {
			// A missing file yields an empty set instead of an exception.
			System.err.println("Warning: vocabulary file '" + vocabularyfile + "' not found.");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return wordSet;
	}
	
	
	
}
