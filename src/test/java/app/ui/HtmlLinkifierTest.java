/*
 * Covers three HtmlLinkifier operations on Spanned text: linkify turning HTML anchors into
 * ClickableUrlSpan, colorText colouring a target substring, and applySpans with a target that does
 * not occur.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlLinkifierTest {
    @Test
    public void linksBecomeClickableUrlSpansOverTheSameText() {
        Spanned text = (Spanned) HtmlLinkifier.linkify("Read <a href=\"https://example.invalid/terms\">terms</a>");

        // No plain URLSpan may remain after linkify: the link is replaced by a ClickableUrlSpan
        // covering exactly the anchor text.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        ClickableUrlSpan[] spans = text.getSpans(0, text.length(), ClickableUrlSpan.class);
        assertEquals(1, spans.length);
        assertEquals("terms", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void colorTextColoursTheFirstOccurrenceOnly() {
        // The target ab occurs at 0 and at 3; a single span starting at 0 is expected.
        Spanned text = (Spanned) HtmlLinkifier.INSTANCE.colorText("ab ab", 0xFFFF0000, "ab");

        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
    }

    @Test
    public void applySpansWithoutTargetReturnsTheTextItself() {
        CharSequence text = "plain";
        // assertSame rather than assertEquals: with the target absent the very same instance must
        // come back.
        assertSame(text, HtmlLinkifier.INSTANCE.applySpans(text, "missing", new Object()));
    }
}
