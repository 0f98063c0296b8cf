package base;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * PopupWindow that the app's filter popups extend; each sets its own size, content and focus.
 */
public class BasePopupWindow extends PopupWindow {
    public BasePopupWindow(Context context) {
        super(context);
    }
}
