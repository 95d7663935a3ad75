/*
 * Declares no fields or methods, so any instance carries no data.
 */
package com.daltara.app.model.json;

public class JsonPlaceholder {
}
