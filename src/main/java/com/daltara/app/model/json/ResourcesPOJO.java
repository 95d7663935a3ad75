/*
 * Read-only bundle of strings: a host, root, receipt and prize paths, an NTP host, a eula value
 * and an inviteFriend value, each returned as stored and null when unset.
 */
package com.daltara.app.model.json;

public class ResourcesPOJO {
    String host;
    String rootPath;
    String receiptPath;
    String prizePath;
    String ntpHost;
    String eula;
    String inviteFriend;

    public String getHost() {
        return host;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getReceiptPath() {
        return receiptPath;
    }

    public String getPrizePath() {
        return prizePath;
    }

    public String getNtpHost() {
        return ntpHost;
    }

    public String getEula() {
        return eula;
    }

    public String getInviteFriend() {
        return inviteFriend;
    }

}
