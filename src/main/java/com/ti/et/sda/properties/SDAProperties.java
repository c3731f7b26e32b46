package com.ti.et.sda.properties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingDeque;

/**
 *  SDAProperties - modified version of java.util.Properties to provide for 
 *  reading and writing the file in UTF-8 mode, and also for handling UTF-8 data
 *  stored in files and also provide a mechanism to set comments to the properties.
 *
 **/
 
 public class SDAProperties extends Properties {

 	static final long serialVersionUID = 831374;
 	
    public static final String ENCODING_UTF = "UTF-8";

    /**
     * The map is shared with the owning preferences object, not copied.
     */
    protected Map<String, String> keyAndComments; //Store the comments of the properties
	protected Map<String, String> externalKeysAndComments; //Comments that are extracted from the deprefs file
	private final Queue<String> externalComments; //hold comments from file, which are not set by the class
	private int commentCounter = 0; //This is to identify if there are more than 1 comment.

     public SDAProperties(Map<String, String> keysAndComments) {
        super();
        externalKeysAndComments = new HashMap<String, String>();
        externalComments = new LinkedBlockingDeque<String>();
        this.keyAndComments = keysAndComments;        
    }
     
     /**
      * Reads UTF-8 line by line instead of the standard properties format, so there are no escapes
      * or continuation lines. Comment lines not among the known descriptions are queued and
      * attached to the next key.
      */
     @Override
     public void load(InputStream is) throws IOException {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is,
    				ENCODING_UTF));

    	String lineData = reader.readLine();
 		
 		while (lineData != null) {
 			String line = lineData.trim();
 			if (isLineAComment(line)) {
 				commentCounter++;
 				if (!isCommentFromSDAProperties(line)) {
 					externalComments.add(line);
				}
 				lineData = reader.readLine();
 			} else {
 				if (islineEmpty(line)) {
					lineData = reader.readLine();
					continue;
				}
 				
 				// StringTokenizer skips leading '=' for the key. The value is all that follows the
 				// '=' after the key, so "a=b=c" gives "b=c", "a=" gives "", and "k = v" gives key
 				// "k " and value " v".
 				StringTokenizer tokenizer = new StringTokenizer(line, "=");
 				String key = tokenizer.nextToken();
 				String value = "";
 				
 				storeExternalComments(key);

 				if (tokenizer.hasMoreElements())
 					value = line.substring(line.indexOf('=', line.indexOf(key)) + 1);

				put(key, value);
 				lineData = reader.readLine();
			}
 		}   	
    }


    /**Logic that extracts the comments from the buffer queue and store them.
	 * If there are more than 1 comment stored, they are appended to one string.
	 * The method is only executed when a line is not a comment.
	 */
	private void storeExternalComments(String key) {
		// Several queued comments are joined with '\n', e.g. "#a" and "#b" become "#a\n#b". The
		// counter is reset even when nothing was queued.
		if (!externalComments.isEmpty()) {
			if (commentCounter > 1) {
				StringBuffer desc = new StringBuffer();

				while (!externalComments.isEmpty()) {
					desc.append(externalComments.remove());
					if (externalComments.size() >= 1) {
						desc.append('\n');
					}
				}

				externalKeysAndComments.put(key, desc.toString());
			} else {
				externalKeysAndComments.put(key, externalComments.remove());
			}
		}
		commentCounter = 0;
	}
    
    /** Returns true if the comment is one of the known property comments.
	 */
	private boolean isCommentFromSDAProperties(String comment) {
		// Comparison is exact on the trimmed line. For a description spanning several lines, only
		// the first two lines are matched, and a reworded line becomes an external comment.
		Set<Entry<String, String>> set = keyAndComments.entrySet();
		Iterator<Entry<String, String>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			String value = entry.getValue();
			String[] descriptionSplitted = null;
			
			if(value.contains("\n")){
				descriptionSplitted = value.split("\n");
				value = descriptionSplitted[0];
				if(comment.equals(descriptionSplitted[1])){
					return true;
				}
			}
			
			if(comment.equals(value)){
				return true;
			}
		}
		return false;
	}
    
    /** Returns true if the line is a comment.
	 */
	private boolean isLineAComment(String line) {
		// Only a line starting with '#' is a comment, so a value may contain '#'.
		return line.startsWith("#");
	}
	
	/**Returns true if the line is empty or just has a single character.
	 */
	private boolean islineEmpty(String line){
		if(line.length() > 1){
			return false;
		} else {
			return true;
		}
	}

    // Decodes the %25 and %2B escapes
    private String sanitizeString(String s) {
        // %2B first, so a "%252B" decodes to "%2B" and not on to "+".
        return s.replaceAll("%2B", "+").replaceAll("%25","%");
    }


    /**
     * The comment argument is not written, and closing the writer also closes os.
     */
    @Override
    public void store(OutputStream os, String s) throws IOException {
        OutputStreamWriter osw = new OutputStreamWriter(os, ENCODING_UTF);
        osw.write(createFileContents().toString());
        osw.flush();
        osw.close();
    }


	/**Generates the file contents from the properties.
	 */
	private StringBuffer createFileContents() {
		StringBuffer buffer = new StringBuffer();
		// Entries come out in hash table order, not file order. A known description takes priority
		// over a comment read from the file.
		for( Entry<Object, Object> entry : this.entrySet()){
			
			String comment = keyAndComments.get(entry.getKey());
			
			if(comment != null){
				buffer.append(comment);
				buffer.append('\n');
			} else {
				comment = externalKeysAndComments.get(entry.getKey());
				if(comment != null){
					buffer.append(comment);
					buffer.append('\n');
				}
			}
			
			buffer.append(entry.getKey());
			buffer.append('=');
			
			buffer.append(entry.getValue());
			buffer.append("\n\n");
		}
		return buffer;
	}


    @Override
    public String getProperty(String key) {
        try{
            return super.getProperty(key);
        }catch(Exception e){
            return "";
        }
    }
    
    /**
     * A missing key gives "", since the null value makes the replace calls throw.
     */
    public String getUndecodedProperty(String key) {
        try{
            return sanitizeString(super.getProperty(key));
        }catch(Exception e){
            return "";
        }
    }
    
}
