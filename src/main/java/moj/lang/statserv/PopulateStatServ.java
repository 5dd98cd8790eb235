package moj.lang.statserv;

import java.io.File;
import java.util.Date;

import moj.lang.statserv.modules.LemmaTagRequest;
import moj.lang.statserv.modules.StatServRequest;
import moj.lang.statserv.modules.WordTagRequest;
import moj.util.FileTools;
import moj.util.Logger;
import moj.util.TagStripper;
import moj.util.TraverseDirectoryHelper;

public class PopulateStatServ {
	
	// logger
    private PSSLogger logger;
    
    // modules
    private String lt_addset;
    private String wt_addset;
    private boolean check_similarity = true; // same for all
    
    private boolean output_errors = true;
    private boolean output_success = false; // if false we print a '.' to visualise finished processing
    private boolean isolateText = false;
    
    // log printing variables
    private int similarities = 0;
    private int errors = 0;
    private int added = 0;
    
    private class PSSLogger extends Logger {
        public PSSLogger (String logfile) {
            super(logfile);
        }
    
        public String formatEntry(String entry) {
            return new Date()+" : "+entry.replaceAll("\n"," ");
        }
    }
    
    // isolates the text to be sent to StatServ
    private String isolateText (String text) {
        // lemmas and tags
        text = text.replaceAll("<ana>.*?(</w>|</d>)", "");
        // other xml-tags
        text = text.replaceAll("<.*?>", " ");
        // control-codes
        text = TagStripper.removeControlCodes(text);
        // html
        TagStripper ts = new TagStripper();
        text = ts.stripHTML(text);
        return text;
    }
    
    private void addModules (StatServConnection ssc) {
        // add processing modules to servlet
        StatServRequest ltr = new LemmaTagRequest(false);
        if (lt_addset != null && !lt_addset.isEmpty()) {
            ltr.checkSimilarity(check_similarity);
            ltr.addStatsToSet(lt_addset);
            ssc.addModule(ltr);
        }
        
        StatServRequest wtr = new WordTagRequest(false);
        if (wt_addset != null && !wt_addset.isEmpty()) {
            wtr.checkSimilarity(check_similarity);
            wtr.addStatsToSet(wt_addset);
            ssc.addModule(wtr);
        }
    }
    
    private void logModules (String filename) {
        if (lt_addset != null && !lt_addset.isEmpty()) {
            System.out.println(logger.logEntry("'"+filename+"' added to Lemma-Tag document set '"+lt_addset+"'"));
        }
        if (wt_addset != null && !wt_addset.isEmpty()) {
            System.out.println(logger.logEntry("'"+filename+"' added to Word-Tag document set '"+wt_addset+"'"));
        }
    }
    
    private class Helper extends TraverseDirectoryHelper
    {
        public String basedir = System.getProperty("user.dir");
        private String pssdir;
        
        // construct identical dir structure for moving files into based on start dir
        // e.g. []/bla/bla/start/dir/[]/bla/bla/ for start dir /bla/bla/start/dir/  
        private String startdir;
        
        // consecutive errors
        private int conserrors = 0;
        
        public Helper(String startdir, String docset, String modules)
        {
            this.pssdir = File.separator+"PopulateStatServ"+File.separator+docset;
            // a single file is moved as if its folder had been given
            this.startdir = new File(startdir).isFile() ? new File(startdir).getParent() : new File(startdir).getPath();
            logger = new PSSLogger("PopulateStatServ."+docset);
            
            // do we want to add to Lemma-Tag and/or Word-Tag
            if (modules.contains("lt")) { lt_addset = docset; }
            if (modules.contains("wt")) { wt_addset = docset; }
        }
        
        public void processFile(File fileitem)
        {
            String filename = fileitem.toString();
            String text = FileTools.readFile2String(filename);
            
            if (isolateText)
            	text = isolateText(text);
            try {
                StatServConnection ssc = new StatServConnection();
                addModules(ssc);
                String response = ssc.StatServConnect(fileitem.getName(), text);
                if (response.contains("error-msg")) {
                    if (output_errors) System.out.println(logger.logEntry(response.substring(response.indexOf("<error-msg>")+11, response.indexOf("</error-msg>"))));
                    // move file to error directory
                    if (response.contains("similar")) {
                        // similarity error
                    	new File(basedir+pssdir+".similar"+fileitem.toString().substring(startdir.length(), fileitem.toString().lastIndexOf(File.separator))).mkdirs();
                    	fileitem.renameTo(new File(basedir+pssdir+".similar"+fileitem.toString().substring(startdir.length(), fileitem.toString().length())));
                        similarities++;
                    } else {
                        // failed to process the file error
                    	new File(basedir+pssdir+".failed"+fileitem.toString().substring(startdir.length(), fileitem.toString().lastIndexOf(File.separator))).mkdirs();
                    	fileitem.renameTo(new File(basedir+pssdir+".failed"+fileitem.toString().substring(startdir.length(), fileitem.toString().length())));
                        
                        // rest after too many consecutive errors
                        if (++conserrors > 9) {
                            // Sleep for 3 m
                            Thread.sleep(180000);
                            conserrors = 0;
                        }
                    }
                        
                    errors++;
                } else {
                    // move file to the added directory
                	new File(basedir+pssdir+".added"+fileitem.toString().substring(startdir.length(), fileitem.toString().lastIndexOf(File.separator))).mkdirs();
                	fileitem.renameTo(new File(basedir+pssdir+".added"+fileitem.toString().substring(startdir.length(), fileitem.toString().length())));
                    
                    // log the added file, or print a '.' to visualise finished processing
                    if (output_success)
                        logModules(filename);
                    else
                        System.out.print(".");
                    
                    // reset consecutive connection error count
                    conserrors = 0;
                    
                    added++;
                }
            } catch (Exception e) {
                // failed to process the file error
            	new File(basedir+pssdir+".failed"+fileitem.toString().substring(startdir.length(), fileitem.toString().lastIndexOf(File.separator))).mkdirs();
            	fileitem.renameTo(new File(basedir+pssdir+".failed"+fileitem.toString().substring(startdir.length(), fileitem.toString().length())));
                
                System.out.println(logger.logEntry("IO Exception on file '"+filename+"'"));
                e.printStackTrace();
                errors++;
            }
        }
    }
    
    public static void main(String[] args) throws Exception
    {
        if (args.length > 2) {
            // construct class
            PopulateStatServ pss = new PopulateStatServ();
            
            if (new File(args[0]).isFile()) args[0] = new File(args[0]).getAbsolutePath();
            // construct file traversal helper object
            Helper helper = pss.new Helper(args[0], args[1], args[2]);
            
            System.out.println("Output error messages: "+(pss.output_errors?"on":"off"));
            System.out.println("Output files added: "+(pss.output_success?"on":"off"));
            System.out.println("Check similarity: "+(pss.check_similarity?"on":"off"));
            
            System.out.println(pss.logger.logEntry("Adding "+args[0]+" to "+args[1]+" using modules "+args[2]));
            FileTools.traverseDirectory(args[0], helper);
            System.out.println(pss.logger.logEntry(pss.added+" document(s) were added to the document set."));
            System.out.println(pss.logger.logEntry(pss.errors+" document(s) failed to be added due to errors."));
            System.out.println(pss.logger.logEntry("Of these "+pss.similarities+" were due to a similar document already added to the set."));
        } else {
            System.out.println("*** PopulateStatServ ***");
            System.out.println("Usage: moj.lang.statserv.PopulateStatServ < file> <docset> <modules>");
            System.out.println("< file> : text, or directory of texts, to add to a StatServ document set");
            System.out.println("<docset> : document set to add statistics for < file> to");
            System.out.println("<lt/wt> : module(s) to use when adding to <docset>");
        }
    }
}
