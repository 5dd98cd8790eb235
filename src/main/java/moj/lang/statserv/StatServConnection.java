package moj.lang.statserv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import moj.lang.statserv.modules.LemmaTagRequest;
import moj.lang.statserv.modules.StatServRequest;
import moj.lang.statserv.modules.WordTagRequest;
import moj.util.FileTools;

public class StatServConnection {
    
    /** Modules that provide the connection with specific functionality */
    private final List< StatServRequest > modules = new ArrayList< StatServRequest >();
    
    /** StatServ protocol */
    private static final String _protocol = "http";
    
    /** StatServ host */
    private static final String _host = "statserv.example";
    
    /** StatServ port */
    private static final String _port = "8082";
    
    /** StatServ host path */
    private static final String _path = "/statserv/";
    
    /** StatServ basic path */
    private static final String _statserv_path = "FrontController";
    
    /** StatServ URL */
    public final URL statservURL;
    
    /** Ampersand (&) is replaced by this string */
    public String ampersand = "och";
    
    /** Percentage (%) is replaced by this string */
    public String procent = "procent";
    
    public StatServConnection() throws MalformedURLException {
    	Properties props = new Properties();
    	try {
    		props.load(new FileInputStream("StatServ.properties"));
    	} catch(FileNotFoundException e) {
    		// Keep default
    	} catch (IOException ex) {
			ex.printStackTrace();
		}
    	statservURL  = new URL(new URL(
    			props.getProperty("protocol", _protocol),
    			props.getProperty("host", _host),
    			Integer.parseInt(props.getProperty("port", _port)),
    			props.getProperty("path", _path)), 
    			props.getProperty("statserv_path", _statserv_path));
    }
    
    public boolean addModule(StatServRequest module) {
        return modules.add(module);
    }
    
    public boolean removeModule(StatServRequest module) {
        return modules.remove(module);
    }
    
    public void removeModules() {
    	modules.clear();
    }
    
    /** replaces ampersands (&) and percentages (%) in the text with words and collapses whitespace to single spaces */
    private String cleanText(String text) {
        return text.replaceAll("&", " "+ampersand+" ").replaceAll("%", " "+procent+" ").replaceAll("\\s+", " ");
    }
    
    /** Generate the xml request from multiple modules */
    public String requestXML (String title, String text) {
        String request = "<?xml version=\"1.0\" encoding=\""+java.nio.charset.Charset.defaultCharset().name()+"\"?>\n<stat-serv-request>\n <document>\n"
                       + "  <title>"+cleanText(title)+"</title>\n"
                       + "  <content><![CDATA["+cleanText(text)+"]]></content>\n"
                       + " </document>\n <modules>\n";
        
        for (StatServRequest module : modules) {
            request += (module.requestXML());
        }
        request += " </modules>\n</stat-serv-request>\n";
        return request;
    }
    
    private String responseXML(InputStreamReader isr) {
        String line = null;
        StringBuilder sb = new StringBuilder();
        try
        {
            BufferedReader br = new BufferedReader(isr);
            while ( (line = br.readLine()) != null) {
                sb.append(line+"\n");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return sb.toString();
    }
    
    public String StatServConnect(String title, String text) {
        String answer = null;
        
        // connect to servlet and post request
        try {
            HttpURLConnection servletConnection = (HttpURLConnection)statservURL.openConnection();
            servletConnection.setDoOutput(true);
            servletConnection.setDoInput(true);
            servletConnection.setRequestMethod("POST");
            servletConnection.setAllowUserInteraction(false);
            servletConnection.setUseCaches(false);
            
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(servletConnection.getOutputStream(), java.nio.charset.Charset.defaultCharset().name()));
            pw.println(this.requestXML(title, text));
            pw.flush();
            pw.close();

            answer = responseXML(new InputStreamReader(servletConnection.getInputStream(), "iso-8859-1"));
            for (StatServRequest module : modules) {
                module.parse(new StringReader(answer));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return answer;
    }
    
    public static void main(String [] args) throws Exception {
        if (args.length > 1) {
            StatServConnection ssc = new StatServConnection();
            
            // text request module
            String text = FileTools.readFile2String(args[0]).replaceAll("\n", " ");
            
            // add lemma tag request module
            LemmaTagRequest ltr = new LemmaTagRequest(true);
            if (!args[1].contentEquals("all")) {
                for (String  set  :  args[1].split(",")) ltr.addReferenceSet(set);
            } else {
                ltr.addReferenceSets(Corpora.addAllSwedishSets(new HashSet<String>()));
            }
            ssc.addModule(ltr);
            
            // add word tag request module
            WordTagRequest wtr = new WordTagRequest(true);
            if (args.length > 2) {
                if (!args[2].contentEquals("all")) {
                    for (String  set  :  args[2].split(",")) wtr.addReferenceSet(set);
                } else {
                    wtr.addReferenceSets(Corpora.addAllSwedishSets(new HashSet<String>()));
                }
                ssc.addModule(wtr);
            }
            
            // print xml for testing purposes if given fourth argument
            if (args.length > 3) System.out.println(ssc.requestXML("usertext", text));
            
            // send servlet request
            String response = ssc.StatServConnect("usertext", text);
            
            // print xml for testing purposes if given fourth argument (otherwise just print lemmas and tags with frequency information)
            if (args.length > 3) {
                System.out.println(response);
            } else {
                System.out.println("Tokens in the text: "+ltr.localTokens);
                for (String lemmaTag  :  ltr.getLocalTF().keySet()) System.out.println(lemmaTag+"\ttf: "+ltr.getLocalTF().get(lemmaTag));
                System.out.println();
                System.out.println("Tokens in the data set: "+ltr.referenceTokens);
                System.out.println("Documents in the data set: "+ltr.referenceDocuments);
                for (String lemmaTag  :  ltr.getReferenceTF().keySet()) System.out.println(lemmaTag+"\ttf: "+ltr.getReferenceTF().get(lemmaTag)+"\tdf: "+ltr.getReferenceDF().get(lemmaTag));
                if (args.length > 2)
                {
                    System.out.println();
                    System.out.println("Tokens in the text: "+wtr.localTokens);
                    for (String wordTag  :  wtr.getLocalTF().keySet()) System.out.println(wordTag+"\ttf: "+wtr.getLocalTF().get(wordTag));
                    System.out.println();
                    System.out.println("Tokens in the data set: "+wtr.referenceTokens);
                    System.out.println("Documents in the data set: "+wtr.referenceDocuments);
                    for (String wordTag  :  wtr.getReferenceTF().keySet()) System.out.println(wordTag+"\ttf: "+wtr.getReferenceTF().get(wordTag)+"\tdf: "+wtr.getReferenceDF().get(wordTag));
                }
            }
        } else {
            System.out.println("*** StatServConnection ***");
    		System.out.println("Usage: moj.lang.statserv.StatServConnection < file> <Lemma-Tag docsets> (<Word-Tag docset>) (<xml output>)");
    		System.out.println("< file> : text to request statistics for from StatServ");
    		System.out.println("<Lemma-Tag docsets> : document sets to retrieve statistics from, multiple sets are separated bu comma (,)");
    		System.out.println("<Word-Tag docsets> : document sets to retrieve statistics from, multiple sets are separated bu comma (,)");
    		System.out.println("<xml> : a fourth argument indicates that the request/response xml should be output rather than than a plain list)");
        }
    }

}
