package com.galtelio.jonasapp.memberapp.Model;

/**
 * One row of the side menu, as GetMobileMenuItems returns it (read with Gson). An item either
 * opens a page (url) or one of the app's own screens (action), e.g. "membercard".
 * icon is an image file name such as "home.png"; the adapter looks up the drawable "home".
 */
public class SideMenuItem {

    private String icon;
    private String text;
    private String url;
    private String action;
    private Boolean isSelected;

    public SideMenuItem(String icon, String text, String url, String action, Boolean isSelected) {
        this.icon = icon;
        this.text = text;
        this.url = url;
        this.action = action;
        this.isSelected = isSelected;
    }

    public String getIcon() {
        return (icon == null) ? "" : icon;
    }

    public String getText() {
        return (text == null) ? "" : text;
    }

    public String getUrl() {
        return (url == null) ? "" : url;
    }

    public String getAction() {
        return (action == null) ? "" : action;
    }

    /**
     * Never null: the adapter unboxes it. A reply without the key reads as not selected.
     */
    public Boolean getIsSelected() {
        return (isSelected != null) && isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
}
