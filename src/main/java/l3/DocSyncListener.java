package l3;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.ResultDoc;

/**
 * Told by a ResultDoc how its upload ended.
 */
public interface DocSyncListener {

    void onSyncDocSuccess(ResultDoc doc);

    void onSyncDocFailed(ResultDoc doc, ErrorInfo errorInfo);
}
