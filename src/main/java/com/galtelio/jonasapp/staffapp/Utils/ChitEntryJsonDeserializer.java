/*
 * Builds a ChitEntry from a JSON object by reading a fixed set of fields and decoding the optional
 * seatsList and payments arrays through the shared Gson. It then checks the result against the
 * chits held by POSManager's shared instance. A match by chit number in the offline list only
 * marks the entry as queued. A match in the saved list carries over that copy's sent status and,
 * when the member was changed on that copy, puts its owner back in place of the incoming one.
 */
package com.galtelio.jonasapp.staffapp.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.galtelio.jonasapp.shared.Utils.GlobalGson;
import com.galtelio.jonasapp.staffapp.Managers.POSManager;
import com.galtelio.jonasapp.staffapp.Model.ChitEntry;
import com.galtelio.jonasapp.staffapp.Model.Payment;
import com.galtelio.jonasapp.staffapp.Model.Seat;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ChitEntryJsonDeserializer implements JsonDeserializer<ChitEntry> {

    @Override
    public ChitEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input that is not a JSON object makes Gson throw here. Each required key must be present
        // and non-null: a missing key gives null and a NullPointerException, and a JSON null
        // throws on getAsString or getAsInt.
        JsonObject jsonObject = json.getAsJsonObject();
        ChitEntry chitEntry = new ChitEntry();
        chitEntry.setChitID(jsonObject.get("chitID").getAsString());
        chitEntry.setChitNumber(jsonObject.get("chitNumber").getAsString());
        chitEntry.setChitOwner(jsonObject.get("chitOwner").getAsString());
        chitEntry.setMemberNumber(jsonObject.get("mn").getAsString());
        chitEntry.setSalesAreaDescription(jsonObject.get("salesAreaDesc").getAsString());
        chitEntry.setTableNumber(jsonObject.get("tableNumber").getAsInt());
        chitEntry.setCovers(jsonObject.get("covers").getAsInt());
        chitEntry.setSeats(jsonObject.get("seats").getAsInt());
        // Money amounts are kept as strings exactly as they arrive.
        chitEntry.setSubtotal(jsonObject.get("subtotal").getAsString());
        chitEntry.setTaxes(jsonObject.get("taxes").getAsString());
        chitEntry.setTotal(jsonObject.get("total").getAsString());
        chitEntry.setGratuity(jsonObject.get("gratuity").getAsString());
        chitEntry.setBalance(jsonObject.get("balance").getAsString());
        JsonElement seatsListElement = jsonObject.get("seatsList");
        // An absent key leaves the seats list unset. A key present with JSON null is a non-null
        // JsonNull, and getAsJsonArray throws on it.
        if(seatsListElement != null) {
            JsonArray seatsListNode = seatsListElement.getAsJsonArray();
            Type collectionType = new TypeToken<ArrayList<Seat>>() {}.getType();
            // The array is turned back into text and parsed with GlobalGson, so adapters
            // registered on that instance apply, not those of the current context.
            List<Seat> seatsList = GlobalGson.getGson().fromJson(seatsListNode.toString(), collectionType);
            chitEntry.setSeatsList(seatsList);
        }

        JsonElement paymentsElement = jsonObject.get("payments");
        if(paymentsElement != null) {
            JsonArray paymentsListNode = paymentsElement.getAsJsonArray();
            Type collectionType = new TypeToken<ArrayList<Payment>>() {}.getType();
            List<Payment> paymentsList = GlobalGson.getGson().fromJson(paymentsListNode.toString(), collectionType);
            chitEntry.setPayments(paymentsList);
        }

        POSManager sharedInstance = POSManager.getSharedInstance();
        final String chitNumber = chitEntry.getChitNumber();
        ChitEntry existingItem;
        // The shared lists are read directly and compared with equals on chit number, so a stored
        // entry whose chit number is null throws inside the predicate.
        List<ChitEntry> offlineChitList = sharedInstance.offlineChitList;
        existingItem = IterableUtils.find(offlineChitList, new Predicate<ChitEntry>() {
            @Override
            public boolean evaluate(ChitEntry chitEntry) {
                return chitEntry.getChitNumber().equals(chitNumber);
            }
        });
        if(existingItem != null) {
            chitEntry.setIsChitInOfflineQueue(true);
        }

        List<ChitEntry> savedChitList = sharedInstance.savedChitList;
        existingItem = IterableUtils.find(savedChitList, new Predicate<ChitEntry>() {
            @Override
            public boolean evaluate(ChitEntry chitEntry) {
                return chitEntry.getChitNumber().equals(chitNumber);
            }
        });

        if(existingItem != null) {
            // The parsed JSON has no sent-status field, so the status is copied from the saved
            // copy.
            int chitSentStatus = existingItem.getChitSentStatus();
            checkIfChitOwnerChanged(chitEntry, existingItem);
            chitEntry.setChitSentStatus(chitSentStatus);
        }

        return chitEntry;
    }

    /**
     * Acts only when the saved copy is marked member-changed and its member number differs from
     * the incoming one, ignoring case. It finds the first seat whose member number equals the
     * incoming owner's (empty matches empty) and rewrites it to the saved owner, then takes the
     * chit owner and member number from the saved copy. Example: incoming mn "A1", saved mn "B2"
     * marked changed: the seat holding "A1" gets B2's member info, and the chit's mn becomes "B2".
     */
    private void checkIfChitOwnerChanged(final ChitEntry chitEntry, ChitEntry existingItem) {
        if(existingItem.isMemberChanged() == true) {
            if(!chitEntry.getMemberNumber().equalsIgnoreCase(existingItem.getMemberNumber())) {
                final List<Seat> seatsList = chitEntry.getSeatsList();
                // With no seats list nothing changes, including the chit owner and member number.
                if(seatsList != null) {
                    Seat ownerSeat;
                    if(chitEntry.getMemberNumber().equalsIgnoreCase("")) {
                        ownerSeat = IterableUtils.find(seatsList, new Predicate<Seat>() {
                            @Override
                            public boolean evaluate(Seat seat) {
                                return seat.getMemberNumber().equalsIgnoreCase("");
                            }
                        });
                    } else {
                        ownerSeat = IterableUtils.find(seatsList, new Predicate<Seat>() {
                            @Override
                            public boolean evaluate(Seat seat) {
                                return seat.getMemberNumber().equalsIgnoreCase(chitEntry.getMemberNumber());
                            }
                        });
                    }


                    if(ownerSeat != null) {
                        // indexOf returns the first equal element, which is the seat just found,
                        // so set writes the updated seat back at the same position.
                        int index = seatsList.indexOf(ownerSeat);
                        ownerSeat.setMemberInfo(existingItem.getChitOwnerWithMemberNumber());
                        ownerSeat.setMemberNumber(existingItem.getMemberNumber());
                        chitEntry.getSeatsList().set(index, ownerSeat);
                    }

                    chitEntry.setChitOwner(existingItem.getChitOwnerWithMemberNumber());
                    chitEntry.setMemberNumber(existingItem.getMemberNumber());
                }
            }
        }
    }
}
