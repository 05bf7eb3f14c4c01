package com.talneria.supersaiyan;

/**
 * Gives the section an item of a {@link SectionedListAdapter} belongs to. Items whose sections
 * have the same text share one section; the text is also the section's title.
 */
public interface Sectionizer<T> {
    CharSequence toSection(T item);
}
