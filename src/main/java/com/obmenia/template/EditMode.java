package com.obmenia.template;

/**
 * Must be set on the fragment before any document is loaded.
 */
public class EditMode {
    /*
     * Whether required fields are highlighted
     */
    public boolean isEditable() {throw null;}
}
