package com.daltara.app.utils;

import com.google.a.s;
import com.daltara.app.model.json.Receipt;
import com.daltara.app.model.json.ReceiptItem;

import io.realm.t;
import io.realm.v;

import java.lang.reflect.Type;

public class JsonHelper {
    private static com.google.a.f gson = new com.google.a.g().a(new com.google.a.b_2[]{new com.google.a.b_2() {
        @Override
        public boolean a(com.google.a.c_2 field) {
            return field.a().equals(io.realm.q.class);
        }

        @Override
        public boolean a(Class<?> aClass) {
            return false;
        }
    }})
            .a(v.class, new ReceiptSerializer())
            .a(t.class, new ReceiptItemSerializer())
            .a();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.a(json, clazz);
    }

    public static String toJson(Object object) {
        return gson.b(object);
    }

    /**
     * Writes only these five fields. The "bracodeMatch" key spelling is part of the output, so
     * changing it changes what consumers receive.
     */
    public static class ReceiptItemSerializer implements s<ReceiptItem> {
        @Override
        public com.google.a.l a(ReceiptItem receiptItem, Type t, com.google.a.r jsd) {
            com.google.a.o object = new com.google.a.o();
            object.a("itemId", receiptItem.getItemId());
            object.a("desc", receiptItem.getDesc());
            object.a("barcode", receiptItem.getBarcode());
            object.a("removed", Boolean.valueOf(receiptItem.isRemoved()));
            object.a("bracodeMatch", receiptItem.getBracodeMatch());
            return object;
        }
    }

    /**
     * Output is {"receipt": {...}} rather than the bare fields. Fields not listed here are never
     * written.
     */
    public static class ReceiptSerializer implements s<Receipt> {
        @Override
        public com.google.a.l a(Receipt receipt, Type typeOfSrc, com.google.a.r context) {
            com.google.a.o object = new com.google.a.o();
            object.a("receiptId", receipt.getReceiptId());
            object.a("validReceipt", Boolean.valueOf(receipt.isValidReceipt()));
            object.a("createdOn", Long.valueOf(receipt.getCreatedOn()));
            object.a("retailerName", receipt.getRetailerName());
            object.a("barcodeScanExpiry", Long.valueOf(receipt.getBarcodeScanExpiry()));
            object.a("unvalidatedBarcodes", Boolean.valueOf(receipt.isUnvalidatedBarcodes()));
            // Items go through the context, so each one is written by whatever serializer is
            // registered for its type.
            object.a("receiptItems", context.a(receipt.getReceiptItems()));

            // wrap the fields under a "receipt" key
            com.google.a.o receiptObject = new com.google.a.o();
            receiptObject.a("receipt", object);
            return receiptObject;
        }
    }
}
