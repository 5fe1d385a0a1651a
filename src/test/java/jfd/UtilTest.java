/*
 * Unit checks of the parsers in Util: properties read from home, font and colour strings whose
 * parts are split by "|", three-letter permission strings, and padding measured in Shift_JIS
 * bytes. Malformed font or colour text falls back to the given default, while a bad permission
 * string throws ParseException.
 */
package jfd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;

import org.junit.Test;

public class UtilTest extends JfdCase {
    @Test
    public void propertiesSkipCommentsAndLinesWithoutOneEqualsAndTrim() throws Exception {
        home.mkdirs();
        Files.write(new File(home, "fd.properties").toPath(),
                "#shell=bad\n shell = bash \nshell.opt=-c=x\npager.enc=\ncommand.enc\n".getBytes());
        // The "-h:" argument points Util at home; "#" lines are comments, so there is no "#shell"
        // key, and " shell = bash " is trimmed on both sides.
        Util.initialize(new String[] { "-h:" + home });
        assertEquals("bash", Util.getProperty("shell"));
        assertNull(Util.getProperty("#shell"));
        // skipped lines keep the defaults
        assertEquals("-c", Util.getProperty("shell.opt"));
        assertEquals("UTF-8", Util.getProperty("pager.enc"));
        assertEquals("UTF-8", Util.getProperty("command.enc"));
    }

    @Test
    public void badFontAndColourTextGivesTheDefault() {
        Font f = new Font("Dialog", Font.PLAIN, 9);
        // The style "BOLD+ITALIC" becomes Font.BOLD + Font.ITALIC; fewer than three parts or a
        // non-numeric size gives the default font.
        assertEquals(new Font("Monospaced", Font.BOLD + Font.ITALIC, 12), Util.toFont("Monospaced|BOLD+ITALIC|12", f));
        assertEquals(f, Util.toFont("Monospaced|BOLD", f));
        assertEquals(f, Util.toFont("Monospaced|BOLD|big", f));
        // A colour needs three numeric parts, each from 0 to 255, so "1|2", "1|2|256" and "a|2|3"
        // all give the default.
        assertEquals(Color.RED, Util.toColor("1|2", Color.RED));
        assertEquals(Color.RED, Util.toColor("1|2|256", Color.RED));
        assertEquals(Color.RED, Util.toColor("a|2|3", Color.RED));
    }

    @Test
    public void toAttrRefusesWrongLengthAndLetters() throws Exception {
        assertArrayEquals(new char[] { 'r', '-', 'x' }, Util.toAttr("r-x"));
        for (String bad : new String[] { "rw", "rwz" }) {
            try {
                Util.toAttr(bad);
                fail(bad);
            } catch (ParseException e) {
                // The error offset is 0 when the length is wrong, as with "rw", and the position
                // of the first bad letter otherwise, which is 2 for "rwz".
                assertEquals(bad.length() == 3 ? 2 : 0, e.getErrorOffset());
            }
        }
    }

    @Test
    public void paddingByteLenCountsShiftJisBytes() {
        // Shorter text is padded with spaces and longer text is cut to the byte length; each of
        // "あい" counts as two bytes, so 4 bytes plus two spaces reach 6.
        assertEquals("ab  ", Util.paddingByteLen("ab", 4));
        assertEquals("abc", Util.paddingByteLen("abcdef", 3));
        assertEquals("あい  ", Util.paddingByteLen("あい", 6));
    }
}
