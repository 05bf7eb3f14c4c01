package com.galtelio.jonasapp.memberapp.Model;

import android.graphics.Bitmap;

/**
 * One 311 location ("report a problem"): the location name and the e-mail address(es) the report
 * goes to, as Get311MappingList returns them, plus the description and photo the member adds on
 * the photo screen. Kept in memory only.
 */
public class Mapping311 {

    private String location;
    private String emailAddresses;
    private Integer id;
    private String description;
    private Bitmap photo;

    public Mapping311(String location, String emailAddresses, Integer id, String description, Bitmap photo) {
        this.location = location;
        this.emailAddresses = emailAddresses;
        this.id = id;
        // AppManager.hasSelected311Description reads the length, so the description is never null.
        this.description = (description == null) ? "" : description;
        this.photo = photo;
    }

    public String getLocation() {
        return location;
    }

    public String getEmailAddresses() {
        return emailAddresses;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = (description == null) ? "" : description;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
