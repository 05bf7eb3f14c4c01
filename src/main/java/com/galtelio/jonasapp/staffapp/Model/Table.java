/*
 * A table in a sales area as read from JSON, with its id, number and seat count. Nothing is
 * written back when Gson honours @Expose.
 */
package com.galtelio.jonasapp.staffapp.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Table
{
    @SerializedName("id")
    @Expose(serialize = false)
    private String _tableID = "";

    @SerializedName("number")
    @Expose(serialize = false)
    private int _tableNumber = 0;

    /**
     * A count of seats read from "seats", not a list of Seat objects; zero when the key is absent.
     */
    @SerializedName("seats")
    @Expose(serialize = false)
    private int _seats = 0;

    public String getTableID() { return _tableID; }
    public int getTableNumber() { return _tableNumber; }
    public int getSeats() { return _seats; }

    public void setTableID(String tableID) { _tableID = tableID; }
    public void setTableNumber(int tableNumber) { _tableNumber = tableNumber; }
    public void setSeats(int seats) { _seats = seats; }
}
