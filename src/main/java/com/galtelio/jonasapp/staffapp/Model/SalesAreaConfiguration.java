/*
 * Describes one sales area as received from JSON: whether it uses tables, seats and covers, how
 * covers and members are assigned, and which payment methods and gratuity are allowed. It also
 * carries the list of its tables. Every annotated field is marked serialize = false. So when Gson
 * honours @Expose it fills this object from a response but writes none of its fields back. There
 * is no logic beyond plain getters and setters, and the flags are independent booleans that
 * callers combine themselves.
 */
package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SalesAreaConfiguration
{
    @SerializedName("id")
    @Expose(serialize = false)
    private String _salesAreaID = "";

    @SerializedName("desc")
    @Expose(serialize = false)
    private String _salesAreaDescription = "";

    /**
     * Booleans not present in the JSON keep their false initializer, so an absent flag reads the
     * same as a disabled one.
     */
    @SerializedName("hasTables")
    @Expose(serialize = false)
    private boolean _hasTables = false;

    @SerializedName("hasSeats")
    @Expose(serialize = false)
    private boolean _hasSeats = false;

    /**
     * The short JSON key "defaultCovers" maps to this field; it is a yes/no flag, not a number of
     * covers.
     */
    @SerializedName("defaultCovers")
    @Expose(serialize = false)
    private boolean _defaultCoversToTheNumberOfSeats = false;

    /**
     * Read from the "assignMemberBySeat" key; like the other flags it is never written back.
     */
    @SerializedName("assignMemberBySeat")
    @Expose(serialize = false)
    private boolean _assignMemberBySeat = false;

    /**
     * The "covers" key holds a boolean switch for using covers at all, not a cover count.
     */
    @SerializedName("covers")
    @Expose(serialize = false)
    private boolean _hasCovers = false;

    /**
     * Kept apart from the covers switch above, so an area can use covers while still rejecting a
     * count of zero.
     */
    @SerializedName("allowZeroCovers")
    @Expose(serialize = false)
    private boolean _allowZeroCovers = false;

    /**
     * The five payment-related flags from here down are read separately; this class does not check
     * that at least one is enabled.
     */
    @SerializedName("allowCashChits")
    @Expose(serialize = false)
    private boolean _allowCashChits = false;

    @SerializedName("memberCharge")
    @Expose(serialize = false)
    private boolean _allowMemberCharge = false;

    @SerializedName("creditCard")
    @Expose(serialize = false)
    private boolean _allowCreditCard = false;

    @SerializedName("cash")
    @Expose(serialize = false)
    private boolean _allowCash = false;

    @SerializedName("extraGratuity")
    @Expose(serialize = false)
    private boolean _allowExtraGratuity = false;

    /**
     * If the response has no "tables" key, this empty list stands, so callers can iterate without
     * a null check in that case.
     */
    @SerializedName("tables")
    @Expose(serialize = false)
    private List<Table> _tables = new ArrayList<>();

    public String getSalesAreaID() { return _salesAreaID; }
    public String getSalesAreaDescription() { return _salesAreaDescription; }
    public boolean getHasTables() { return _hasTables; }
    public boolean getHasSeats() { return _hasSeats; }
    public boolean getDefaultCoversToTheNumberOfSeats() { return _defaultCoversToTheNumberOfSeats; }
    public boolean getAssignMemberBySeat() { return _assignMemberBySeat; }
    public boolean getHasCovers() { return _hasCovers; }
    public boolean getAllowZeroCovers() { return _allowZeroCovers; }
    public boolean getAllowCashChits() { return _allowCashChits; }
    public boolean getAllowMemberCharge() { return _allowMemberCharge; }
    public boolean getAllowCreditCard() { return _allowCreditCard; }
    public boolean getAllowCash() { return _allowCash; }
    public boolean getAllowExtraGratuity() { return _allowExtraGratuity; }
    /**
     * Returns the live list rather than a copy, so changes made by a caller change this
     * configuration.
     */
    public List<Table> getTables() { return _tables; }

    public void setSalesAreaID(String salesAreaID) { _salesAreaID = salesAreaID; }
    public void setSalesAreaDescription(String salesAreaDescription) { _salesAreaDescription = salesAreaDescription; }
    public void setHasTables(boolean hasTables) { _hasTables = hasTables; }
    public void setHasSeats(boolean hasSeats) { _hasSeats = hasSeats; }
    public void setDefaultCoversToTheNumberOfSeats(boolean defaultCoversToTheNumberOfSeats) { _defaultCoversToTheNumberOfSeats = defaultCoversToTheNumberOfSeats; }
    public void setAssignMemberBySeat(boolean assignMemberBySeat) { _assignMemberBySeat = assignMemberBySeat; }
    public void setHasCovers(boolean hasCovers) { _hasCovers = hasCovers; }
    public void setAllowZeroCovers(boolean allowZeroCovers) { _allowZeroCovers = allowZeroCovers; }
    public void setAllowCashChits(boolean allowCashChits) { _allowCashChits = allowCashChits; }
    public void setAllowMemberCharge(boolean allowMemberCharge) { _allowMemberCharge = allowMemberCharge; }
    public void setAllowCreditCard(boolean allowCreditCard) { _allowCreditCard = allowCreditCard; }
    public void setAllowCash(boolean allowCash) { _allowCash = allowCash; }
    public void setAllowExtraGratuity(boolean allowExtraGratuity) { _allowExtraGratuity = allowExtraGratuity; }
    /**
     * Replaces the whole list reference; later changes to the passed list are seen through
     * getTables.
     */
    public void setTables(List<Table> tables) { _tables = tables; }
}
