/*
 * One page of documents, with its page number and a total count.
 */
package com.obmenia.rn.tab.templates;

import com.obmenia.waiverforever.utils.KeepField;

import java.util.List;

@KeepField
public class WaiverPage {
    public int page;
    public int total;
    public List<OnlineDoc> waivers;
}
