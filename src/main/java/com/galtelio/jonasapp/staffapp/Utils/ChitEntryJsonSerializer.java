/*
 * Writes a ChitEntry as a JSON object with a fixed set of keys. Each value goes through the Gson
 * context, so nested seats and payments use whatever adapters that context holds. It emits
 * orderDateTime, printChit and closeChit, which the deserializer does not read. It leaves out
 * subtotal, taxes, total, gratuity and balance, which the deserializer requires.
 */
package com.galtelio.jonasapp.staffapp.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;

import java.lang.reflect.Type;

public class ChitEntryJsonSerializer implements JsonSerializer<ChitEntry> {

    @Override
    public JsonElement serialize(ChitEntry chitEntry, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("orderDateTime", context.serialize(chitEntry.getOrderDateTime()));
        jsonObject.add("chitID", context.serialize(chitEntry.getChitID()));
        jsonObject.add("chitNumber", context.serialize(chitEntry.getChitNumber()));
        jsonObject.add("chitOwner", context.serialize(chitEntry.getChitOwner()));
        // The member number goes under the short key mn, the same key the deserializer reads.
        jsonObject.add("mn", context.serialize(chitEntry.getMemberNumber()));
        jsonObject.add("salesAreaDesc", context.serialize(chitEntry.getSalesAreaDescription()));
        jsonObject.add("tableNumber", context.serialize(chitEntry.getTableNumber()));
        jsonObject.add("covers", context.serialize(chitEntry.getCovers()));
        jsonObject.add("printChit", context.serialize(chitEntry.getPrintChitStatus()));
        jsonObject.add("closeChit", context.serialize(chitEntry.getCloseChitStatus()));
        jsonObject.add("seats", context.serialize(chitEntry.getSeats()));
        jsonObject.add("seatsList", context.serialize(chitEntry.getSeatsList()));
        jsonObject.add("payments", context.serialize(chitEntry.getPayments()));
        return jsonObject;
    }
}
