package moj.lang.statserv.modules;

import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract StatServRequest which should be implemented by any StatServRequest class.
 * the requestXML() and parse(Reader..) methods should be overridden.
 *
 */
public abstract class StatServRequest
{
	/**
	 * The module name put in the request. Subclasses match the reply's module name against the
	 * same value.
	 */
	public final String classname;
	protected boolean localstats=true;
	protected Set<String> referencesets=new HashSet<String>();
	protected boolean similarity_check=true;
	protected String addset="";
	
	protected StatServRequest(String classname)
	{
		this.classname=classname;
	}
	
	protected StatServRequest(String classname, boolean localstats)
	{
		this.classname=classname;
		this.localstats=localstats;
	}
	
	/**
	 * @param localstats whether local statistics should be requested.
	 *  Default is true.
	 * @return the previous setting
	 */
	public boolean getLocalStats(boolean localstats)
	{
		// Sets the flag and returns the previous one. Only requestXML() output built afterwards
		// reflects it.
		boolean oldstate=this.localstats;
		this.localstats=localstats;
		return oldstate;
	}
	
	/**
	 * @param docset name of a document set to add to the
	 *  reference scores.
	 */
	public boolean addReferenceSet(String docset)
	{
		// Returns false if the name is already present, and duplicates are sent once.
		return referencesets.add(docset);
	}
	
	/**
	 * @param docsets names of document sets to add to the
	 *  reference scores.
	 */
	public boolean addReferenceSets(Set<String> docsets)
	{
		return referencesets.addAll(docsets);
	}
	
	/**
	 * @param check_similarity This attribute is only relevant if
	 *  calculated statistics are added to a document set. Setting this
	 *  attribute to "false" turns off the similarity check. Default is true
	 * @return the previous setting
	 */
	public boolean checkSimilarity(boolean check_similarity)
	{
		boolean oldstate=similarity_check;
		similarity_check=check_similarity;
		return oldstate;
	}
	
	/**
	 * @param docset name of document set in which to add this text's
	 *  calculated statistics as a record
	 * @return the previous document set name
	 */
	public String addStatsToSet(String docset)
	{
		String oldaddset=addset;
		addset=docset;
		return oldaddset;
	}
	
	protected String localstatsXML()
	{
		return (localstats) ? "   <get-local-stats/>\n" : "";
	}
	
	protected String referencesetsXML()
	{
		String sets="";
		// The set has no fixed order, so doc-set elements come out in no fixed order.
		for (String docset : referencesets) sets+="      <doc-set>"+docset+"</doc-set>\n";
		// With no reference sets, the whole element is left out.
		return (!referencesets.isEmpty()) ? "   <get-reference-stats>\n"+sets+"   </get-reference-stats>\n" : "";
	}
	
	protected String addsetXML()
	{
		// A null or empty name leaves out add-stats. For example, "news" with the check on gives
		// <add-stats check-similarity="yes">news</add-stats>.
		return ((addset!=null)&&(addset.length()!=0)) ? "   <add-stats "+((similarity_check)?("check-similarity=\"yes\""):("check-similarity=\"no\""))+">"+addset+"</add-stats>\n" : "";
	}
	
	public abstract String requestXML();
	
	public abstract boolean parse(Reader xmlReader);
}
