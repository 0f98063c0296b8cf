/*
 * Plain Gson-mapped holder pairing a link with its message text.
 */
package app.account;

import com.obmenia.waiverforever.utils.KeepField;

@KeepField
public class LinkMessage {
    public String link;
    public String message;
}
