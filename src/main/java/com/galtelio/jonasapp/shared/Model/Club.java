/*
 * Holds one club's identity, location and management-system number, filled either with empty
 * defaults or from a JSON object read through the JSON_KEY_ constants. Both constructors, the
 * getters and the setters share the same private fields, and nothing checks the management-system
 * value against the CLUB_MGMT_SYSTEM_ constants.
 */
package com.galtelio.jonasapp.shared.Model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class Club {
    /**
     * Values meant for _clubMgmtSystem; 0 is also what the JSON constructor stores when the key is
     * absent, because optInt defaults to 0.
     */
    public static final int CLUB_MGMT_SYSTEM_NOT_SPECIFIED  =   0;
    public static final int CLUB_MGMT_SYSTEM_JCM            =   1;
    public static final int CLUB_MGMT_SYSTEM_ENCORE         =   2;

    public static final String JSON_KEY_COMPANY_ID          =   "id";
    public static final String JSON_KEY_DOMAIN              =   "domain";
    public static final String JSON_KEY_NAME                =   "name";
    public static final String JSON_KEY_COUNTRY             =   "country";
    public static final String JSON_KEY_STATE               =   "state";
    public static final String JSON_KEY_CLUB_MGMT_SYSTEM    =   "clubMgmtSystem";

    private Integer _companyID;
    private String _domain;
    private String _name;
    private String _country;
    private String _state;
    private int _clubMgmtSystem;

    /**
     * Uses empty strings and 0 rather than null, so getters on a default-built club never return
     * null.
     */
    public Club() {
        _companyID = 0;
        _domain = "";
        _name = "";
        _country = "";
        _state = "";
        _clubMgmtSystem = CLUB_MGMT_SYSTEM_NOT_SPECIFIED;
    }

    public Club(JSONObject jsonObject) {
        // With a null argument every field keeps its Java default, so the Integer and String
        // fields stay null and _clubMgmtSystem is 0, unlike the no-argument constructor.
        if (jsonObject == null) return;

        // A missing or non-numeric key becomes 0 through optInt, and a missing string key becomes
        // empty through optString, so a partial object still builds.
        _companyID = jsonObject.optInt(JSON_KEY_COMPANY_ID);
        _domain = jsonObject.optString(JSON_KEY_DOMAIN);
        _name = jsonObject.optString(JSON_KEY_NAME);
        _country = jsonObject.optString(JSON_KEY_COUNTRY);
        _state = jsonObject.optString(JSON_KEY_STATE);
        _clubMgmtSystem = jsonObject.optInt(JSON_KEY_CLUB_MGMT_SYSTEM);
    }

    public Integer getCompanyID() {
        return _companyID;
    }

    public String getDomain() {
        return _domain;
    }

    public String getName() {
        return _name;
    }

    public String getCountry() {
        return _country;
    }

    public String getState() {
        return _state;
    }

    public int getClubManagementSystem() {
        return _clubMgmtSystem;
    }

    public void setCompanyID(Integer companyID) {
        _companyID = companyID;
    }

    public void setDomain(String domain) {
        _domain = domain;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setCountry(String country) {
        _country = country;
    }

    public void setState(String state) {
        _state = state;
    }

    public void setClubManagementSystem(int clubManagementSystem) {
        _clubMgmtSystem = clubManagementSystem;
    }

    /**
     * Source retention means this annotation is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClubManagementSystem {}
}
