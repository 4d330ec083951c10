package com.bravorix.sectionlist;

/**
 * Entry row: a title, a subtitle under it, and the link the row opens.
 */
public class EntryItem implements Item {

    public final String title;
    public final String subtitle;
    public final String link;

    public EntryItem(String title, String subtitle, String link) {
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;
    }

    @Override
    public boolean isSection() {
        // An entry is never a section header.
        return false;
    }
}
