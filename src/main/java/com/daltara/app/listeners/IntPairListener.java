package com.daltara.app.listeners;

/**
 * Callback for two ints whose meaning is set by each caller.
 */
public interface IntPairListener {
    public void onIntPair(int id1, int id2);
}
