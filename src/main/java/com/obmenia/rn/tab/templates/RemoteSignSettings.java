/*
 * Model with one flag telling whether remote signing is on.
 */
package com.obmenia.rn.tab.templates;

import com.obmenia.waiverforever.utils.KeepField;

@KeepField
public class RemoteSignSettings {
    public boolean remoteSignEnabled;
}
