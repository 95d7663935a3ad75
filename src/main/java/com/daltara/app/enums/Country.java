/*
 * Fixed set of the three countries the app distinguishes.
 */
package com.daltara.app.enums;

public enum Country {
    US, CANADA, UK
}
