/*
 * Checked throwable carrying an integer code fixed at construction.
 */
package com.daltara.app.exceptions;

public class CodedException extends Throwable {
    private final int code;

    public CodedException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
