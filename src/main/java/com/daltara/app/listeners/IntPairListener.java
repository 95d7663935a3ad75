package com.daltara.app.listeners;

/**
 * Callback for an int value before and after a change.
 */
public interface IntPairListener {
    public void onIntPair(int previousValue, int updatedValue);
}
