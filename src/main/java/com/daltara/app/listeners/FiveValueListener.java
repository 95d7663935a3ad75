package com.daltara.app.listeners;

/**
 * Arguments are positional only, so callers and implementers must agree on order.
 */
public interface FiveValueListener {
    /**
     * fired on 5 values, ints and boolean
     */
    void onValuesChanged(int level, int xp, int xpMax, int bonus, boolean animate);
}
