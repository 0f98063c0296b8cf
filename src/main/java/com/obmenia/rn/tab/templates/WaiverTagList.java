/*
 * Response model wrapping a list of document tags.
 */
package com.obmenia.rn.tab.templates;

import com.obmenia.waiverforever.utils.KeepField;

import java.util.List;

@KeepField
public class WaiverTagList {
    public List<OnlineDoc.WaiverTag> tags;
}
