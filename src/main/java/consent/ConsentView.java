package consent;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmenia.waiverforever.R;

/**
 * Covers the form with the document's consent text until the signer agrees; agreeing calls the
 * delegate, which takes this view away.
 */
public class ConsentView extends FrameLayout {
    private Runnable delegate;

    public ConsentView(Context context) {
        super(context);
        inflate(context, R.layout.view_consent, this);
        findViewById(R.id.consent_agree).setOnClickListener(v -> {
            if (delegate != null) {
                delegate.run();
            }
        });
    }

    public void setDelegate(Runnable delegate) {
        this.delegate = delegate;
    }

    public void bind(ConsentConfig config) {
        ((TextView) findViewById(R.id.consent_title)).setText(config.title);
        ((TextView) findViewById(R.id.consent_content)).setText(TextUtils.isEmpty(config.content) ? null : Html.fromHtml(config.content));
    }
}
