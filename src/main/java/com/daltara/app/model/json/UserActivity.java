/*
 * Mutable set of four long timestamps for install, registration, snap and last activity, each with
 * its own getter and setter.
 */
package com.daltara.app.model.json;

public class UserActivity {
    /**
     * Primitive longs, so any time never set reads as 0 rather than null.
     */
    long installTime;
    long registerTime;
    long snapTime;
    long lastActivityTime;

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public long getSnapTime() {
        return snapTime;
    }

    public void setSnapTime(long snapTime) {
        this.snapTime = snapTime;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }
}
