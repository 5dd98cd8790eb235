/*
 * Rebuilds a random index from XML through SAX callbacks. The randomlabels element's attributes
 * fill the public metadata fields, each rl element becomes a RandomLabel stored under its word in
 * randomIndex, and wd entries inside a vocabulary element fill the vocabulary set. startElement
 * clears the shared text buffer and resets the per-label holders, characters collects text into
 * that buffer, and endElement parses the text into the holders and builds the label at the closing
 * rl tag. The randomlabels element has to come before any rl, because the neg, pos and cv arrays
 * are sized from its randomness and dimensionality.
 */
package moj.ri;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import moj.util.TagStripper;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class IndexHandler extends DefaultHandler
{
    /**
     * Maps each kept word to its label; a word that appears in a second rl replaces the earlier
     * label.
     */
    public ConcurrentHashMap<String, RandomLabel> randomIndex = new ConcurrentHashMap<String, RandomLabel>();
    public Set<String> vocabulary = new HashSet<String>();
    // metadata
    public int dimensionality = 0;
    public int randomDegree = 0;
    public int randomSeed = 0;
    public int leftWindowSize = 0;
    public int rightWindowSize = 0;
    public String weightingScheme = "";
    /**
     * Sum of the tf values of kept labels, added once per rl element, so a repeated word adds its
     * frequency again.
     */
    public long wordsIndexed = 0;
    public long documentsIndexed = 0;
    public boolean allLowercase = true;
    public boolean unaryLabels = false;
    public boolean documentLabels = false;
    public boolean createAhead = true;
    /**
     * Taken from the purged attribute, and also set true as soon as the vocabulary filter drops
     * any rl.
     */
    public boolean purged = false;
    // temporary holders
    private String _word;
    private String _meta_data;
    private long _termfrequency;
    private int _docfrequency;
    private int[] _negs;
    private int[] _poss;
    private float[] _context;
    
    /**
     * Null until the first element starts, so characters arriving before any element are ignored.
     */
    private StringBuffer            buffer = null;
    private final boolean			progressIndicator = false;
    private boolean                 _inVocabulary = false;
    private boolean                 _foundCV = false;
    private int no_pos_and_neg;
    /**
     * Filter passed to the constructor; when it is null, every rl is kept.
     */
    private final Set<String> _vocabulary;
    
    
    public IndexHandler(Set<String> vocabulary)
    {
        _vocabulary = vocabulary;
    }
    
    
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes)
    {
        buffer = new StringBuffer();

        if (qualifiedName.equals("randomlabels"))
        {
            this.dimensionality = Integer.parseInt(attributes.getValue("dimensionality"));
            this.randomDegree = Integer.parseInt(attributes.getValue("randomness"));
            this.randomSeed = Integer.parseInt(attributes.getValue("seed"));
            this.leftWindowSize = Integer.parseInt(attributes.getValue("leftWindowSize"));
            this.rightWindowSize = Integer.parseInt(attributes.getValue("rightWindowSize"));
            this.weightingScheme = attributes.getValue("weightingScheme");
            this.documentsIndexed = Long.parseLong(attributes.getValue("documentsIndexed"));
            if (attributes.getValue("allLowercase") != null) this.allLowercase = (attributes.getValue("allLowercase").compareToIgnoreCase("true") == 0);
            if (attributes.getValue("unaryLabels") != null) this.unaryLabels = (attributes.getValue("unaryLabels").compareToIgnoreCase("true") == 0);
            if (attributes.getValue("documentLabels") != null) this.documentLabels = (attributes.getValue("documentLabels").compareToIgnoreCase("true") == 0);
            if (attributes.getValue("createAhead") != null) this.createAhead = (attributes.getValue("createAhead").compareToIgnoreCase("true") == 0);
            if (attributes.getValue("purged") != null) this.purged = (attributes.getValue("purged").compareToIgnoreCase("true") == 0);
            
            // Integer division already drops the remainder, so randomness 8 gives 4 slots each for
            // neg and pos, and randomness 7 gives 3.
            no_pos_and_neg = Math.round(randomDegree / 2);
        }
        
        if (qualifiedName.equals("rl"))
        {
            // New arrays for each rl keep a stored label from sharing storage with the next one. A
            // neg or pos list may hold at most no_pos_and_neg entries and a cv at most
            // dimensionality values, and any unfilled slots stay zero.
            _word = ""; _meta_data = null; _termfrequency = 0; _docfrequency = 0; _negs = new int[no_pos_and_neg]; _poss = new int[no_pos_and_neg]; _context = new float[dimensionality];
        }
        
        if (qualifiedName.equals("vocabulary")) _inVocabulary = true;
    }
    
    
    public void endElement(String namespaceURI, String localName, String qualifiedName)
    {
        String chunk = buffer.toString(); String[] data_array;
        
        if (qualifiedName.equals("vocabulary")) 		_inVocabulary = false;
        
        // The same wd tag names both the word of an rl and a vocabulary entry; it goes into the
        // set only while inside a vocabulary element.
        if (qualifiedName.equals("wd"))				{ _word = TagStripper.fromXMLentities(chunk);
            if (_inVocabulary) vocabulary.add(_word);                                    }
        // An empty md element yields null rather than an empty string.
        if (qualifiedName.equals("md"))				_meta_data = (chunk.length() > 0 ? TagStripper.fromXMLentities(chunk) : null);
        if (qualifiedName.equals("tf"))				_termfrequency = Long.parseLong(chunk);
        if (qualifiedName.equals("df"))				_docfrequency = Integer.parseInt(chunk);
        if (qualifiedName.equals("neg") && chunk.length() > 0)			{ data_array = chunk.split(","); for (int i=0; i < data_array.length;i++) _negs[i] = Integer.parseInt(data_array[i]); }
        if (qualifiedName.equals("pos") && chunk.length() > 0)			{ data_array = chunk.split(","); for (int i=0; i < data_array.length;i++) _poss[i] = Integer.parseInt(data_array[i]); }
        // _foundCV turns true only for a non-empty cv, so a label written without context values
        // is pruned below.
        if (qualifiedName.equals("cv") && chunk.length() > 0)			{ data_array = chunk.split(","); for (int i=0; i < data_array.length;i++) _context[i] = Float.valueOf(data_array[i]); _foundCV = true; }
        if (qualifiedName.equals("rl"))
        {
            // skip words outside the given vocabulary and mark the index as purged
            if (!((_vocabulary != null) && (! _vocabulary.contains(_word))))
            {
                // Reached when there is no filter or the filter contains the word.
                RandomLabel rlabel = new RandomLabel(_word,_meta_data,_termfrequency,_docfrequency,_negs,_poss,_context);
                if (!_foundCV) rlabel.prune();
                
                randomIndex.put(_word,rlabel); wordsIndexed += _termfrequency;
            }
            else
                this.purged = true;
            // get ready for next CV in this RI
            _foundCV = false;
        }
    }
    
    
    public void characters(char[] ch, int start, int length)
    {
        // text may arrive in several chunks, so collect it in the buffer
        if (this.buffer != null)
            buffer.append(ch, start, length);
    }
    
    
    public void endDocument()
    {
    }
}
