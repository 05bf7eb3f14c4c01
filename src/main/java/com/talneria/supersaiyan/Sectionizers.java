package com.talneria.supersaiyan;

/**
 * Ready-made sectionizers.
 */
public final class Sectionizers {

    /**
     * Groups items by the upper-cased first letter of their toString(). Items whose toString() is
     * null or blank go under "#".
     */
    public static final Sectionizer<Object> UsingFirstLetterOfToString = new Sectionizer<Object>() {
        @Override
        public CharSequence toSection(Object item) {
            String text = (item == null) ? null : item.toString();
            if (text == null || text.trim().isEmpty()) {
                return "#";
            }
            return text.trim().substring(0, 1).toUpperCase();
        }
    };

    private Sectionizers() {}
}
