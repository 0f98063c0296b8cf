package app.template;

import com.obmenia.template.component.BaseView;

/**
 * Hands a field's scan button tap to the form that shows the field, which then starts the scan.
 */
public final class BarcodeScanLauncher {
    public interface SelectionListener {
        void onSelected(BaseView view);
    }

    private static SelectionListener listener;

    private BarcodeScanLauncher() {
    }

    public static void setSelectionListener(SelectionListener selectionListener) {
        listener = selectionListener;
    }

    public static void launch(BaseView view) {
        if (listener != null) {
            listener.onSelected(view);
        }
    }
}
