/*
 * Checks that FileUtil.writeText creates missing parent folders and replaces, rather than appends
 * to, an existing file.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FileUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeTextCreatesTheFoldersAndOverwrites() throws Exception {
        File file = new File(folder.getRoot(), "templates/t1/settings.json");

        // The templates/t1 folders do not exist under the fresh temporary root, so this first
        // write must create them.
        FileUtil.writeText("{\"a\":1}", file.getPath());
        FileUtil.writeText("{}", file.getPath());

        // Reading back only "{}" shows that the second write truncated the longer first content.
        assertEquals("{}", new String(FileUtil.readBytes(file)));
    }
}
