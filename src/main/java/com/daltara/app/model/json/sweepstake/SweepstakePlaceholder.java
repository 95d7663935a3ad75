/*
 * Declares an empty class with no fields or methods.
 */
package com.daltara.app.model.json.sweepstake;

public class SweepstakePlaceholder {

}
