/*
 * Map of Receipt values keyed by string; getReceiptCount reports 0 when the map is null, while
 * getReceipts returns that null.
 */
package com.daltara.app.model.json;

import java.util.HashMap;

public class Receipts {
    HashMap<String, Receipt> receipts;

    public int getReceiptCount() {
        return receipts != null ? receipts.size() : 0;
    }

    public HashMap<String, Receipt> getReceipts() {
        return receipts;
    }
}
