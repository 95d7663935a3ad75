/*
 * Wraps one shared Gson instance that skips fields declared on RealmObject and writes Receipt and
 * ReceiptItem objects through custom serializers. fromJson and toJson both go through this
 * instance, so receipts always serialize with the custom shape described below.
 */
package com.daltara.app.utils;

import com.google.gson.JsonSerializer;
import com.daltara.app.model.json.Receipt;
import com.daltara.app.model.json.ReceiptItem;

import java.lang.reflect.Type;

public class JsonHelper {
    private static com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setExclusionStrategies(new com.google.gson.ExclusionStrategy[]{new com.google.gson.ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(com.google.gson.FieldAttributes field) {
            // Skips only the fields declared by RealmObject itself, which keeps Realm's internal
            // state out of the JSON while subclass fields are kept.
            return field.getDeclaringClass().equals(io.realm.RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }})
            .registerTypeAdapter(Receipt.class, new ReceiptSerializer())
            .registerTypeAdapter(ReceiptItem.class, new ReceiptItemSerializer())
            .create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Writes only the five listed fields, under exactly these key names, so other ReceiptItem
     * fields are left out of the JSON.
     */
    public static class ReceiptItemSerializer implements JsonSerializer<ReceiptItem> {
        @Override
        public com.google.gson.JsonElement serialize(ReceiptItem receiptItem, Type typeOfSrc, com.google.gson.JsonSerializationContext context) {
            com.google.gson.JsonObject object = new com.google.gson.JsonObject();
            object.addProperty("itemId", receiptItem.getItemId());
            object.addProperty("desc", receiptItem.getDesc());
            object.addProperty("barcode", receiptItem.getBarcode());
            object.addProperty("removed", Boolean.valueOf(receiptItem.isRemoved()));
            object.addProperty("bracodeMatch", receiptItem.getBracodeMatch());
            return object;
        }
    }

    public static class ReceiptSerializer implements JsonSerializer<Receipt> {
        @Override
        public com.google.gson.JsonElement serialize(Receipt receipt, Type typeOfSrc, com.google.gson.JsonSerializationContext context) {
            com.google.gson.JsonObject object = new com.google.gson.JsonObject();
            object.addProperty("receiptId", receipt.getReceiptId());
            object.addProperty("validReceipt", Boolean.valueOf(receipt.isValidReceipt()));
            object.addProperty("createdOn", Long.valueOf(receipt.getCreatedOn()));
            object.addProperty("retailerName", receipt.getRetailerName());
            object.addProperty("barcodeScanExpiry", Long.valueOf(receipt.getBarcodeScanExpiry()));
            object.addProperty("unvalidatedBarcodes", Boolean.valueOf(receipt.isUnvalidatedBarcodes()));
            // context.serialize goes back through the same Gson instance, so each item uses
            // ReceiptItemSerializer.
            object.add("receiptItems", context.serialize(receipt.getReceiptItems()));

            // wrap the fields under a "receipt" key
            com.google.gson.JsonObject receiptObject = new com.google.gson.JsonObject();
            receiptObject.add("receipt", object);
            return receiptObject;
        }
    }
}
