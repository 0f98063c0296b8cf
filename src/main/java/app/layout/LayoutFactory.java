package app.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.obmenia.skin.widget.SkinButton;
import com.obmenia.skin.widget.SkinCheckBox;
import com.obmenia.skin.widget.SkinImageView;
import com.obmenia.skin.widget.SkinTextView;

/**
 * Inflates the plain widgets of a layout as their skinned kinds, so they take the skin's colours;
 * any other tag is left to the inflater.
 */
public class LayoutFactory implements LayoutInflater.Factory {
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        switch (name) {
            case "Button":
                return new SkinButton(context, attrs);
            case "TextView":
                return new SkinTextView(context, attrs);
            case "CheckBox":
                return new SkinCheckBox(context, attrs);
            case "ImageView":
                return new SkinImageView(context, attrs);
            default:
                return null;
        }
    }
}
