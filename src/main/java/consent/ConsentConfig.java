package consent;

import com.google.gson.annotations.SerializedName;

/**
 * A document's consent step, read with Gson from its "doc_consent" JSON: whether it is shown, and
 * the title and text the signer agrees to before the form opens.
 */
public class ConsentConfig {
    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;
}
