/*
 * Serializable, read-only image, title and desc strings for a prize; SweepstakePOJO forwards each
 * through its getPrize getters.
 */
package com.daltara.app.model.json.sweepstake;

import java.io.Serializable;

public class PrizePOJO implements Serializable {
    String image;
    String title;
    String desc;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
