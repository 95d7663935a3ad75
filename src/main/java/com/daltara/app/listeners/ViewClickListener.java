/*
 * Callback reporting a click on a view together with its position.
 */
package com.daltara.app.listeners;

import android.view.View;

public interface ViewClickListener {
	
	public void onItemClick(View view, int position);

}
