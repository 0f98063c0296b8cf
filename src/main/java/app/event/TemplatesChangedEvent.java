package app.event;

import com.obmenia.waiverforever.waivermanager.model.Template;

import java.util.List;

/**
 * Posted on CoreHolder's bus with the enabled templates after the template list is fetched.
 */
public class TemplatesChangedEvent {

    public final List<Template> templates;

    public TemplatesChangedEvent(List<Template> templates) {
        this.templates = templates;
    }
}
