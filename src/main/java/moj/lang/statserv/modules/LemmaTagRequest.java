/*
 * Builds the XML request block for the lemma-tag statistics module and reads that module's counts
 * back from a server response. requestXML wraps the base class fragments in a module element named
 * by moduleName. parse runs the response through the inner SAX handler, which sets the token and
 * document counts and fills maps keyed by lemma and tag. The getters return whatever the last
 * parse left, and a map stays null if its section was absent.
 */
package moj.lang.statserv.modules;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class LemmaTagRequest extends StatServRequest
{
	/**
	 * Passed to the base class as classname, so the name sent by requestXML is the one the handler
	 * waits for before reading statistics.
	 */
	private final static String moduleName="andrist.statservmod.lemmatag.LemmaTagModule";
	private Map<String,Integer> localTF=null;
	private Map<String,Integer> referenceTF=null;
	private Map<String,Integer> referenceDF=null;
	
	public int localTokens=0;
	public int referenceTokens=0;
	public int referenceDocuments=0;

	public LemmaTagRequest(boolean localstats) 
	{
		super(moduleName, localstats);
	}
	
	public String requestXML()
	{
		return "  <module name=\""+classname+"\">\n"+localstatsXML()+referencesetsXML()+addsetXML()+"  </module>\n";
	}
	
	/**
	 * Returns false on any exception: malformed XML, a missing attribute or a non-numeric count.
	 * Values stored before the failure are kept.
	 */
	public boolean parse(Reader xmlReader)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities from the response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(xmlReader),new LemmaTagHandler());
		}
		catch (Exception ex)
		{
			return false;
		}
		return true;
	}
	
	public Map<String,Integer> getLocalTF()
	{
		return localTF;
	}
	
	public int getLocalTokens()
	{
		return localTokens;
	}
	
	public int getReferenceDocuments()
	{
		return referenceDocuments;
	}
	
	public int getReferenceTokens()
	{
		return referenceTokens;
	}
	
	public Map<String,Integer> getReferenceDF()
	{
		return referenceDF;
	}
	
	public Map<String,Integer> getReferenceTF()
	{
		return referenceTF;
	}
	
	/**
	 * Flags track nesting, so lemma elements count only inside this module's local-stats or
	 * reference-stats sections, and other modules in the response are skipped.
	 */
	private class LemmaTagHandler extends DefaultHandler
	{
		private boolean inModule=false;
		private boolean inLocStats=false;
		private boolean inRefStats=false;
		private boolean inLemma=false;
		private StringBuffer currentLemma=null;
		private String currentTag=null;
		private int currentTF=0;
		private int currentDF=0;
		
		public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes)
		{
			// A module element with no name attribute gives getValue null, so equals throws and
			// parse returns false.
			if ((qualifiedName.equals("module"))&&(attributes.getValue("name").equals(moduleName)))
			{
				inModule=true;
			}
			if ((qualifiedName.equals("local-stats"))&&(inModule))
			{
				localTokens=Integer.parseInt(attributes.getValue("words"));
				// A new map is made for each local-stats element, so a repeated section replaces
				// the earlier counts instead of adding to them.
				localTF=new HashMap<String,Integer>();
				inLocStats=true;
			}
			if ((qualifiedName.equals("reference-stats"))&&(inModule))
			{
				referenceDocuments=Integer.parseInt(attributes.getValue("docs"));
				referenceTokens=Integer.parseInt(attributes.getValue("words"));
				referenceTF=new HashMap<String,Integer>();
				referenceDF=new HashMap<String,Integer>();
				inRefStats=true;
			}
			if ((qualifiedName.equals("lemma"))&&(inModule)&&(inLocStats))
			{
				currentTag=attributes.getValue("tag");
				currentTF=Integer.parseInt(attributes.getValue("tf"));
				currentLemma=new StringBuffer();
				inLemma=true;
			}
			if ((qualifiedName.equals("lemma"))&&(inModule)&&(inRefStats))
			{
				currentTag=attributes.getValue("tag");
				currentTF=Integer.parseInt(attributes.getValue("tf"));
				currentDF=Integer.parseInt(attributes.getValue("df"));
				currentLemma=new StringBuffer();
				inLemma=true;
			}
		}
		
		public void endElement(String namespaceURI, String localName, String qualifiedName)
		{
			
			if ((qualifiedName.equals("lemma"))&&(inModule)&&(inLocStats))
			{
				// The key is the lemma with spaces turned into underscores, then "_" and the tag.
				// For example, "ice cream" with tag "NN" gives "ice_cream_NN". A repeated key
				// overwrites the earlier count.
				localTF.put((currentLemma+"_").replaceAll(" ","_")+currentTag,currentTF);
				currentLemma=null;
				currentTag=null;
				currentTF=0;
				inLemma=false;
			}
			if ((qualifiedName.equals("lemma"))&&(inModule)&&(inRefStats))
			{
				referenceTF.put((currentLemma+"_").replaceAll(" ","_")+currentTag,currentTF);
				referenceDF.put((currentLemma+"_").replaceAll(" ","_")+currentTag,currentDF);
				currentLemma=null;
				currentTag=null;
				currentTF=0;
				currentDF=0;
				inLemma=false;
			}
			if (qualifiedName.equals("local-stats"))
			{
				inLocStats=false;
			}
			if (qualifiedName.equals("reference-stats"))
			{
				inRefStats=false;
			}
			if (qualifiedName.equals("module"))
			{
				inModule=false;
			}
		}
		
		public void characters (char[] ch, int start, int length)
		{
			// SAX may split one text node across several calls, so the chunks are appended until
			// endElement uses the whole lemma.
			if ((inLemma)&&(currentLemma!=null))
			{
				currentLemma.append(ch,start,length);
			}
		}
		
	}
}
