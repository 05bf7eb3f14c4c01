/*
 * Holds one payment on a chit, a type code and an amount as text, and every field is exposed for
 * both reading and writing with Gson.
 */
package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payment {
    /**
     * It has no initializer, so it stays null until it is set or read from JSON, unlike the
     * amount, which starts as "".
     */
    @Expose @SerializedName("orderDateTime") private String _orderDateTime;
    @Expose @SerializedName("paymentType") private int _paymentType = 0;
    @Expose @SerializedName("paymentAmount") private String _paymentAmount = "";

    public String getOrderDateTime(){
        return _orderDateTime;
    }

    public int getPaymentType(){
        return _paymentType;
    }

    public String getPaymentAmount(){
        return _paymentAmount;
    }

    public void setOrderDateTime(String orderDateTime){
        _orderDateTime = orderDateTime;
    }

    public void setPaymentType(int paymentType){
        _paymentType = paymentType;
    }

    public void setPaymentAmount(String paymentAmount){
        _paymentAmount = paymentAmount;
    }
}
