/*
 * Checks how UrlParams appends encoded query parameters to a URL and removes a named one.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlParamsTest {
    @Test
    public void paramsAreEncodedAndJoinedToTheQuery() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "b c&d");
        params.put("skip", null);
        params.put("n", "1");

        // Space becomes %20 and & becomes %26, the null-valued skip is left out, and the existing
        // ? means new pairs join with &; LinkedHashMap keeps q before n.
        assertEquals("a?x=1&q=b%20c%26d&n=1", UrlParams.appendParams("a?x=1", params));
        assertEquals("a?n=1", UrlParams.appendParams("a", Collections.singletonMap("n", "1")));
        // A null map leaves the URL unchanged.
        assertEquals("a", UrlParams.appendParams("a", null));
    }

    @Test
    public void removeParamsDropsNameAndValue() {
        // token=abc goes together with one &, leaving x and z joined by a single &.
        assertEquals("a?x=1&z=3", UrlParams.removeParams("a?x=1&token=abc&z=3", "token"));
    }
}
