package com.ti.et.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
     *  A class to look up text messages for the user.
     *  Message text resides in a locale-specific resource bundle, where
     *  it is keyed with an alphanumeric identifier. Besides looking up
     *  the messages, this class also manages a few implementation details
     *  about text messages.
     *  @see com.ti.et.utils.TILogger
     *  @see ResourceBundle
     *
     */
public final class ActivationMessageUtils {

	private static final String KEY_PATTERN_TOKEN = "%%";
	
	/**
	 * The reluctant ".*?" makes a match run from one %% to the next, so each embedded key on a
	 * line is matched on its own.
	 */
	private static final Pattern KEY_PATTERN = Pattern.compile(KEY_PATTERN_TOKEN + ".*?" + KEY_PATTERN_TOKEN);
	
	/** Resource bundle for messages. */
	private static ResourceBundle res;

	/** Default message, returned when an error occcurs. */
	public static final String DEFAULT_MSG = "###";
    public static final String DEFAULT_BUNDLE_NAME = "com.ti.et.sda.res.strings";
    
    public static final void loadBundle(String bundleName)
    {
        res = ResourceBundle.getBundle(bundleName);
    }

	/**
	 * Returns the message associated with the key.
	 * @param keyp the key that references the message to retrieve
	 * @return the message associated with the key
	 */
	public static final String lookupMessage(String keyp) {
		
		// Falls back to the default bundle when loadBundle was never called.
		if (res == null)
            loadBundle(DEFAULT_BUNDLE_NAME);
		
		try {
		    String msg = res.getString(keyp);
		    Matcher keyMatcher = KEY_PATTERN.matcher(msg); 
		    
		    // Replace embedded %%key%% references with their own messages.
		    while (keyMatcher.find()) {
		        String embeddedKey = msg.substring(keyMatcher.start() + KEY_PATTERN_TOKEN.length(),
		        		keyMatcher.end() - KEY_PATTERN_TOKEN.length());
		        
		        // Recursive, so the embedded message's own references are expanded too. A key must
		        // never refer back to itself, directly or through others, or this never ends.
		        String embeddedMsg = lookupMessage(embeddedKey);
		        
		        msg = KEY_PATTERN.matcher(msg).replaceFirst(Matcher.quoteReplacement(embeddedMsg));
		        // A new matcher is needed because msg changed, and the search restarts from its
		        // start.
		        keyMatcher = KEY_PATTERN.matcher(msg);
		    }
			return msg;
		} catch (MissingResourceException MRe) {
		    TILogger.logError(ActivationMessageUtils.class.getSimpleName(), "Missing resource error.", MRe);
			// A missing embedded key also ends here, so "###" is spliced into the outer message.
			return DEFAULT_MSG;
		}
	}
	
	public static int lookupMnemonic(String key) {
		String mnemonicText = lookupMessage(key);
		if (mnemonicText == null || mnemonicText.isEmpty() || mnemonicText.equals(DEFAULT_MSG)) {
			// 0 means no mnemonic.
			return 0;
		}		
		return mnemonicText.charAt(0); 
	}

	public static String formatMessage(String key, Object arguments) {
		return MessageFormat.format(lookupMessage(key), arguments);
	}

	public static String formatMessage(String key, Object[] arguments) {
		return MessageFormat.format(lookupMessage(key), arguments);
	}

	public static String decodeHexFilenameString(String inputhex){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<inputhex.length();i+=4){
			// Every four hex digits become one char, high byte first. For example, "00410042"
			// gives "AB". The length must be a multiple of four.
			int tc=0x100*Integer.parseInt(inputhex.substring(i, i+2), 16) + Integer.parseInt(inputhex.substring(i+2, i+4), 16) ;
			sb.append((char)tc);
		}
		return sb.toString();
	}

	// more than MAX_WIDTH non-whitespace characters in a row 
	private static final int MAX_WIDTH= 100;
	/**
	 * A run of more than MAX_WIDTH non-whitespace characters stays whole. Otherwise up to
	 * MAX_WIDTH characters are taken, along with the whitespace after them.
	 */
	private static final Pattern WRAPRE= 
		Pattern.compile("(\\S\\S{"+MAX_WIDTH+",}|.{1,"+MAX_WIDTH+"})(\\s+|$)");
	
    public static String wordWrap(String input) {
        // Hard wrap lines after MAX_WIDTH number of characters.
        Matcher tooWide= WRAPRE.matcher(input);
 
        StringBuffer wrapped= new StringBuffer("");
        while (tooWide.find()) {
            wrapped.append(tooWide.group());
            // Every chunk gets a newline. Empty input gives "".
            wrapped.append('\n');
        }
        return wrapped.toString();
    }    
    
	private ActivationMessageUtils() {}
}
