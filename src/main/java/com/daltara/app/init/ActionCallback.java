/*
 * Single-method callback signalling that an action has finished.
 */
package com.daltara.app.init;

public interface ActionCallback {
	public void onComplete();
}
