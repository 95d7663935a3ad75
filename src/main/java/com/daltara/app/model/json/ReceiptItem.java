/*
 * Realm-persisted receipt line with an item id, description, barcode and three nullable Boolean
 * flags; copy and copyFrom reproduce an item's data while clearing its checked state.
 */
package com.daltara.app.model.json;

import io.realm.RealmObject;

public class ReceiptItem extends RealmObject {
    private String itemId;
    private String desc;
    private String barcode;
    /**
     * The flags are boxed Booleans, so each can hold null as well as true or false.
     */
    private Boolean bracodeMatch;
    private Boolean checked;
    private Boolean removed;

    public ReceiptItem() {

    }

    /**
     * Goes through the setters, leaving bracodeMatch, checked and removed null.
     */
    public ReceiptItem(String itemId, String barcode, String desc) {
        this.setItemId(itemId);
        this.setBarcode(barcode);
        this.setDesc(desc);
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRemoved(Boolean removed) {
        this.removed = removed;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Treats null as false, so an item whose checked was never set reports false; isRemoved
     * follows the same rule.
     */
    public boolean isChecked() {
        return checked != null && checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setBracodeMatch(Boolean bracodeMatch) {
        this.bracodeMatch = bracodeMatch;
    }

    public boolean isRemoved() {
        return removed != null && removed;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getItemId() {
        return itemId;
    }

    public Boolean getBracodeMatch() {
        return bracodeMatch;
    }

    // returns an unchecked clone
    public ReceiptItem copy() {
        ReceiptItem receiptItem = new ReceiptItem();
        receiptItem.setItemId(this.getItemId());
        receiptItem.setDesc(this.getDesc());
        receiptItem.setBarcode(this.getBarcode());
        receiptItem.setBracodeMatch(this.getBracodeMatch());
        receiptItem.setChecked(false);
        // Reads the field directly rather than isRemoved, so a null removed stays null in the copy
        // instead of becoming false.
        receiptItem.setRemoved(this.removed);
        return receiptItem;
    }

    /**
     * Overwrites this item's fields in place from the argument and forces checked to false; the
     * argument must be non-null.
     */
    public void copyFrom(ReceiptItem receiptItem) {
        this.setItemId(receiptItem.getItemId());
        this.setChecked(false);
        this.setDesc(receiptItem.getDesc());
        this.setBarcode(receiptItem.getBarcode());
        this.setBracodeMatch(receiptItem.getBracodeMatch());
        this.setRemoved(receiptItem.removed);
    }

}
