/*
 * Holds one chit (an order) as exchanged with the back office through Gson, together with local
 * flags that track whether the order was sent, cached or saved on the device and whether
 * settlement is pending. Fields marked @Expose control which values are written and which are read
 * when Gson is set to honor only exposed fields. Fields without @Expose, such as the retry count,
 * order time and offline flags, stay on the device only. Equality first asks POSManager whether
 * the other chit has reached the back office, and only then falls back to comparing fields.
 */
package com.galtelio.jonasapp.staffapp.Model;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChitEntry {
    /*
    ZERO: Order has been sent to the back office successfully
    ONE: Order could not be sent to the back office.  But items for this order were cached locally.
    TWO: Order has been saved locally on the device.
    */
    public static final int CHIT_SENT_STATUS_SENT = 0;
    /**
     * Used for the case where sending failed but the items were cached locally.
     */
    public static final int CHIT_SENT_STATUS_PARTIALLY_SENT = 1;
    public static final int CHIT_SENT_STATUS_SAVED = 2;
    /**
     * Lint uses this to check arguments to setChitSentStatus against the three constants; SOURCE
     * retention means nothing of it remains at runtime.
     */
    @IntDef(value = {CHIT_SENT_STATUS_SENT, CHIT_SENT_STATUS_PARTIALLY_SENT, CHIT_SENT_STATUS_SAVED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChitSentStatus{}

    private int _noOfRetry = 0;
    @Expose @SerializedName("chitID") private String _chitID = "";
    @Expose @SerializedName("chitNumber") private String _chitNumber = "";
    @Expose @SerializedName("chitOwner") private String _chitOwner = "";
    /**
     * The JSON key is "mn"; getMemberNumber trims this value on every read.
     */
    @Expose @SerializedName("mn") private String _memberNumber = "";
    @Expose @SerializedName("salesAreaDesc") private String _saleAreaDescription = "";
    @Expose @SerializedName("tableNumber") private int _tableNumber = 0;
    @Expose @SerializedName("covers") private int _covers = 0;
    /**
     * Written out but skipped on reading, so a parsed chit keeps 0 here until a setter changes it;
     * the same holds for the close-chit status below.
     */
    @Expose(deserialize = false) @SerializedName("printChit") private int _printChitStatus = 0;
    @Expose(deserialize = false) @SerializedName("closeChit") private int _closeChitStatus = 0;
    @Expose @SerializedName("seats") private int _seats = 0;
    @SerializedName("orderDateTime") private String _orderDateTime = "";
    @Expose @SerializedName("seatsList") private List<Seat> _seatsList = new ArrayList<>();
    @Expose @SerializedName("payments") private List<Payment> _payments = new ArrayList<>();
    /**
     * Amounts arrive from the back office but are never sent back; each starts as the string
     * "0.00" and is kept as text, not as a number.
     */
    @Expose(serialize = false) @SerializedName("subtotal") private String _subtotal = "0.00";
    @Expose(serialize = false) @SerializedName("taxes") private String _taxes = "0.00";
    @Expose(serialize = false) @SerializedName("total") private String _total = "0.00";
    @Expose(serialize = false) @SerializedName("gratuity") private String _gratuity = "0.00";
    @Expose(serialize = false) @SerializedName("balance") private String _balance = "0.00";

    /*
    ZERO: Order has been sent to the back office successfully.  ZERO is the default value
    ONE: Order could not be sent to the back office.  Items for this order were saved locally.
    TWO: Order has been saved locally on the device
    */
    private int _chitSentStatus = 0;
    /**
     * Local only and not serialized; it is one of the flags that equals compares.
     */
    private boolean _settleChitWhenReconnected = false;

    //This flag is set to true when the user settles a chit that has CHIT_SENT_STATUS_SAVED
    private boolean _isChitInOfflineQueue = false;
    //Set to true when the application attempts to appear the chit owner on a seat after the backoffice was reached successfully
    private boolean _isChitBeingResentInBackground = false;
    //Set to true when the application attempts to settle the chit
    private boolean _isOfflineSettlementAttempted = false;

    /**
     * Local only and left out of both equals and hashCode, so changing it never changes equality.
     */
    private boolean isMemberChanged = false;

    public boolean isMemberChanged() {
        return isMemberChanged;
    }
    public void setMemberChanged(boolean memberChanged) {
        isMemberChanged = memberChanged;
    }
    public String getChitID(){
        return _chitID;
    }

    public String getChitNumber(){
        return _chitNumber;
    }

    public String getMemberNumber(){
        // The stored value is trimmed on each call, so setMemberNumber must not be given null.
        return _memberNumber.trim();
    }

    public String getChitOwner(){
        return _chitOwner;
    }

    @NonNull
    public String getChitOwnerWithMemberNumber() {
        String memberNumber = getMemberNumber();

        // An empty or blank member number becomes empty after trimming, so the owner name is
        // returned without any prefix.
        if (TextUtils.isEmpty(memberNumber) || _chitOwner.startsWith(memberNumber + " - ")) {
            return _chitOwner;

        } else {
            return memberNumber + " - " + _chitOwner;
        }
    }

    public String getSalesAreaDescription(){
        return _saleAreaDescription;
    }

    public int getTableNumber(){
        return _tableNumber;
    }

    public int getCovers(){
        return _covers;
    }

    public int getPrintChitStatus(){
        return _printChitStatus;
    }

    public int getCloseChitStatus(){
        return _closeChitStatus;
    }

    public int getSeats(){
        return _seats;
    }

    public String getOrderDateTime(){
        return _orderDateTime;
    }

    /**
     * Returns the list object itself, so adding or removing seats through it changes this chit.
     */
    public List<Seat> getSeatsList(){
        return _seatsList;
    }

    public List<Payment> getPayments(){
        return _payments;
    }

    public String getSubtotal(){
        return _subtotal;
    }

    public String getTaxes(){
        return _taxes;
    }

    public String getTotal(){
        return _total;
    }

    public String getGratuity(){
        return _gratuity;
    }

    public String getBalance(){
        return _balance;
    }

    public int getChitSentStatus(){
        return _chitSentStatus;
    }

    public boolean getSettleChitWhenReconnected(){
        return _settleChitWhenReconnected;
    }

    public boolean getIsChitInOfflineQueue(){
        return _isChitInOfflineQueue;
    }

    public boolean getIsChitBeingResentInBackground(){
        return _isChitBeingResentInBackground;
    }

    public int getNoOfRetry(){
        return _noOfRetry;
    }

    public boolean getIsOfflineSettlementAttempted(){
        return _isOfflineSettlementAttempted;
    }

    public void setChitID(String chitID){
        _chitID = chitID;
    }

    public void setChitNumber(String chitNumber){
        _chitNumber = chitNumber;
    }

    public void setChitOwner(String chitOwner){
        _chitOwner = chitOwner;
    }

    public void setMemberNumber(String memberNumber){
        _memberNumber = memberNumber;
    }

    public void setSalesAreaDescription(String salesAreaDescription){
        _saleAreaDescription = salesAreaDescription;
    }

    public void setTableNumber(int tableNumber){
        _tableNumber = tableNumber;
    }

    public void setCovers(int covers){
        _covers = covers;
    }

    public void setPrintChitStatus(int printChitStatus){
        _printChitStatus = printChitStatus;
    }

    public void setCloseChitStatus(int closeChitStatus){
        _closeChitStatus = closeChitStatus;
    }

    public void setSeats(int seats){
        _seats = seats;
    }

    public void setOrderDateTime(String orderDateTime){
        _orderDateTime = orderDateTime;
    }

    /**
     * Keeps the caller's list reference rather than a copy; the payments setter works the same
     * way.
     */
    public void setSeatsList(List<Seat> seatsList){
        _seatsList = seatsList;
    }

    public void setPayments(List<Payment> payments){
        _payments = payments;
    }

    public void setSubtotal(String subtotal){
        _subtotal = subtotal;
    }

    public void setTaxes(String taxes){
        _taxes = taxes;
    }

    public void setTotal(String total){
        _total = total;
    }

    public void setGratuity(String gratuity){
        _gratuity = gratuity;
    }

    public void setBalance(String balance){
        _balance = balance;
    }
    public void setChitSentStatus(@ChitSentStatus int chitSentStatus){
        _chitSentStatus = chitSentStatus;
    }

    public void setSettleChitWhenReconnected(boolean settleChitWhenReconnected){
        _settleChitWhenReconnected = settleChitWhenReconnected;
    }

    public void setIsChitInOfflineQueue(boolean isChitInOfflineQueue){
        _isChitInOfflineQueue = isChitInOfflineQueue;
    }

    public void setIsChitBeingResentInBackground(boolean isChitBeingResentInBackground){
        _isChitBeingResentInBackground = isChitBeingResentInBackground;
    }

    public void setNoOfRetry(int noOfRetry){
        _noOfRetry = noOfRetry;
    }

    public void setIsOfflineSettlementAttempted(boolean isOfflineSettlementAttempted){
        _isOfflineSettlementAttempted = isOfflineSettlementAttempted;
    }

    /**
     * Two chits count as equal when either the shortcut below matches or every listed field
     * matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ChitEntry chitEntry = (ChitEntry) obj;
        // This consults the shared POSManager on every comparison, so equals depends on that
        // manager's current state and needs the manager to be available.
        if (POSManager.getSharedInstance().hasChitBeenSentToBackOffice(chitEntry)) {
            // The other chit's ID and number must be non-null here, because equals is called on
            // them directly.
            String refChitID = chitEntry.getChitID();
            String refChitNumber = chitEntry.getChitNumber();

            // A match on either value is enough, so two sent chits with the same number "15" but
            // different IDs are treated as equal.
            if (refChitID.equals(this._chitID) || refChitNumber.equals(this._chitNumber)) {
                return true;
            }
        }

        // Fallback comparison; sales area, close status, payments, order time, background-resend
        // flag and retry count are not compared.
        return _tableNumber == chitEntry._tableNumber &&
                _covers == chitEntry._covers &&
                _printChitStatus == chitEntry._printChitStatus &&
                _seats == chitEntry._seats &&
                _chitSentStatus == chitEntry._chitSentStatus &&
                _settleChitWhenReconnected == chitEntry._settleChitWhenReconnected &&
                _isChitInOfflineQueue == chitEntry._isChitInOfflineQueue &&
                _isOfflineSettlementAttempted == chitEntry._isOfflineSettlementAttempted &&
                Objects.equals(_chitID, chitEntry._chitID) &&
                Objects.equals(_chitNumber, chitEntry._chitNumber) &&
                Objects.equals(_chitOwner, chitEntry._chitOwner) &&
                Objects.equals(_memberNumber, chitEntry._memberNumber) &&
                Objects.equals(_seatsList, chitEntry._seatsList) &&
                Objects.equals(_subtotal, chitEntry._subtotal) &&
                Objects.equals(_taxes, chitEntry._taxes) &&
                Objects.equals(_total, chitEntry._total) &&
                Objects.equals(_gratuity, chitEntry._gratuity) &&
                Objects.equals(_balance, chitEntry._balance);
    }

    /**
     * Combines the listed fields with Objects.hash; the lists add to the result through their own
     * hashCode.
     */
    @Override
    public int hashCode() {
        return Objects.hash(_chitID, _chitNumber, _chitOwner, _memberNumber, _saleAreaDescription, _tableNumber, _covers, _printChitStatus, _closeChitStatus, _seats, _seatsList, _payments, _subtotal, _taxes, _total, _gratuity, _balance, _chitSentStatus, _settleChitWhenReconnected, _isChitInOfflineQueue, _isChitBeingResentInBackground, _noOfRetry, _isOfflineSettlementAttempted);
    }
}
