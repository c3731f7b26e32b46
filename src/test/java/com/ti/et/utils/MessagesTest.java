/*
 * Checks message lookup in ActivationMessageUtils and SDACoreResourceBundle: a missing key gives
 * "###" and mnemonic 0, keys embedded in a message are expanded, another bundle can be loaded, the
 * purchase URL is filled with an expiry count, and word wrapping and hex file name decoding work.
 */
package com.ti.et.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void embeddedKeysAreExpandedAndMissingKeysGiveDefault() {
        assertEquals("The activation server could not be reached. Help is at http://support.example/activation",
                ActivationMessageUtils.lookupMessage("A14"));
        assertEquals("###", ActivationMessageUtils.lookupMessage("no.such.key"));
        assertEquals("###", SDACoreResourceBundle.BUNDLE.getString("E3"));
        // Both lookup paths are expected to give the same text for the same key.
        assertEquals(ActivationMessageUtils.lookupMessage("A2"), SDACoreResourceBundle.BUNDLE.getString("A2"));
        assertEquals(0, ActivationMessageUtils.lookupMnemonic("no.such.key"));
    }

    @Test
    public void eachEmbeddedKeyIsExpandedLiterally() {
        // The loaded bundle is shared by all lookups, so the finally block restores the default
        // bundle for the other tests.
        ActivationMessageUtils.loadBundle("com.ti.et.utils.messages");
        try {
            // A $ or a backslash in the expanded text is kept as it is, and is not treated as a
            // replacement pattern.
            assertEquals("one and $2 C:\\two", ActivationMessageUtils.lookupMessage("two.keys"));
        } finally {
            ActivationMessageUtils.loadBundle(ActivationMessageUtils.DEFAULT_BUNDLE_NAME);
        }
    }

    @Test
    public void purchaseUrlIsFormatted() {
        // With no count given, the purchase URL is expected to carry expired=0.
        assertEquals("http://store.example/purchase?expired=0", SDAUtil.getPurchaseURL());
        assertEquals("http://store.example/purchase?expired=7",
                ActivationMessageUtils.formatMessage("wizard.Welcome.Message.Expired.Purchase", 7));
    }

    @Test
    public void wordWrapAndHexFileNames() {
        StringBuilder text = new StringBuilder();
        // The words word0 to word29 make a text of 199 characters once trimmed, which is too long
        // for one line.
        for (int i = 0; i < 30; i++) {
            text.append("word").append(i).append(' ');
        }
        String wrapped = ActivationMessageUtils.wordWrap(text.toString().trim());
        for (String line : wrapped.split("\n")) {
            // Each wrapped line is expected to hold at most 101 characters.
            assertTrue(line, line.length() <= 101);
        }
        // Removing the line breaks gives back the text, so wrapping only inserts newlines and
        // keeps every space.
        assertEquals(text.toString().trim(), wrapped.replace("\n", "").trim());
        // Each character is four hex digits: 0041 is A, 0042 is B and 00e9 is é.
        assertEquals("AB\u00e9", ActivationMessageUtils.decodeHexFilenameString("0041004200e9"));
    }
}
