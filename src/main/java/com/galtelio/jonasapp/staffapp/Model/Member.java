/*
 * Holds one club member as parsed by Gson from the short JSON keys mn, fName, lName, sffx and
 * hasSigning. The cache expiry time has no key mapping, so Gson matches it by its field name. The
 * name and contact fields can start out in two ways, depending on which constructor builds the
 * object.
 */
package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.SerializedName;

public class Member {
    private String _cacheExpiryDateTime;

    @SerializedName("mn")
    private String _memberNumber;
    @SerializedName("title")
    private String _title;
    @SerializedName("fName")
    private String _firstName;
    @SerializedName("lName")
    private String _lastName;
    @SerializedName("sffx")
    private String _suffix;
    @SerializedName("email")
    private String _emailAddress;
    @SerializedName("hasSigning")
    private boolean _hasSigningPrivileges;

    /**
     * The value is kept as text, and nothing in this class parses or checks it.
     */
    public String getCacheExpiryDateTime() {
        return _cacheExpiryDateTime;
    }

    public void setCacheExpiryDateTime(String cacheExpiryDateTime) {
        _cacheExpiryDateTime = cacheExpiryDateTime;
    }

    /**
     * Starts every text field as "", so a JSON document that leaves out a key still yields an
     * empty string rather than null; the cache expiry time stays null.
     */
    public Member(){
        _memberNumber = "";
        _title = "";
        _firstName = "";
        _lastName = "";
        _suffix = "";
        _emailAddress = "";
        _hasSigningPrivileges = false;
    }

    /**
     * Only the three given values are set, so title, suffix, email and cache expiry remain null
     * and signing defaults to false.
     */
    public Member(String memberNumber, String firstName, String lastName){
        _memberNumber = memberNumber;
        _firstName = firstName;
        _lastName = lastName;
    }

    public String getMemberNumber(){
        // Trims on each read, so the member number must not be null.
        return _memberNumber.trim();
    }

    public String getTitle(){
        return _title;
    }

    public String getFirstName(){
        return _firstName;
    }

    public String getLastName(){
        return _lastName;
    }

    public String getSuffix(){
        return _suffix;
    }

    public String getEmailAddress(){
        return _emailAddress;
    }

    public boolean getHasSigningPrivileges(){
        return _hasSigningPrivileges;
    }

    public void setMemberNumber(String memberNumber){
        _memberNumber = memberNumber;
    }

    public void setTitle(String title){
        _title = title;
    }

    public void setFirstName(String firstName){
        _firstName = firstName;
    }

    public void setLastName(String lastName){
        _lastName = lastName;
    }

    public void setSuffix(String suffix){
        _suffix = suffix;
    }

    public void setEmailAddress(String emailAddress){
        _emailAddress = emailAddress;
    }

    public void setHasSigningPrivileges(boolean hasSigningPrivileges){
        _hasSigningPrivileges = hasSigningPrivileges;
    }

    @Override
    public String toString(){
        // Returns only the last name, so anything that shows a Member through toString displays
        // just that name.
        return _lastName;
    }
}
