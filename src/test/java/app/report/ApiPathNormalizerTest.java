/*
 * Checks how ApiPathNormalizer reduces a full request URL to a key, reading its private path field
 * through reflection: host and query are dropped and trailing id segments collapse to their
 * endpoint prefix.
 */
package app.report;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ApiPathNormalizerTest {
    /**
     * Reflection is the only view the test has of the computed key; getDeclaredField throws
     * NoSuchFieldException if the field is renamed.
     */
    private static String path(String uri) throws Exception {
        Field field = ApiPathNormalizer.class.getDeclaredField("path");
        field.setAccessible(true);
        return (String) field.get(new ApiPathNormalizer(uri));
    }

    @Test
    public void pathsWithIdsCollapseToTheirPrefix() throws Exception {
        // The expected keys differ in their trailing slash: content/ keeps one after abc123 is
        // dropped, downloadPDF loses /77 with no slash, deletePicture gains one though its URL had
        // none, and getUser has no id and passes through unchanged.
        assertEquals("/api/v3/waiver/content/", path("https://host.invalid/api/v3/waiver/content/abc123?x=1"));
        assertEquals("/api/v3/waiver/downloadPDF", path("https://host.invalid/api/v3/waiver/downloadPDF/77"));
        assertEquals("/api/v3/waiver/deletePicture/", path("https://host.invalid/api/v3/waiver/deletePicture"));
        assertEquals("/api/v3/auth/getUser", path("https://host.invalid/api/v3/auth/getUser"));
    }
}
