/*
 * Checks that EmojiParser turns hexadecimal and decimal references to an emoji code point into the
 * character. Other references and bracketed text must stay unchanged, null must pass through, and
 * output parsed again must not change.
 */
package com.syrorix.emoij;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Moments and comments show emoji that the server kept as numeric character references. */
public class EmojiParserTest {

    @Test
    public void referencesOfEmojiBecomeTheirCharacters() {
        // 0x1F600 equals 128512, so both input forms name this one character.
        String smile = new String(Character.toChars(0x1f600));
        assertEquals("hi " + smile + "!" + smile, EmojiParser.parse("hi &#x1F600;!&#128512;"));
    }

    @Test
    public void plainTextAndOtherReferencesStayAsTheyAre() {
        assertEquals("a &#60; b &#xD83D; [1f600]", EmojiParser.parse("a &#60; b &#xD83D; [1f600]"));
        assertNull(EmojiParser.parse(null));
        String once = EmojiParser.parse("&#x2600;&amp;");
        assertEquals("\u2600&amp;", once);
        assertEquals(once, EmojiParser.parse(once));
    }
}
