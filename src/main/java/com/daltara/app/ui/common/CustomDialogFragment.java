package com.daltara.app.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * setDialog must be called before the fragment builds its dialog; onCreateDialog returns exactly
 * that Dialog.
 */
public class CustomDialogFragment extends DialogFragment {
  private Dialog dialog = null;

  public void setDialog(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return dialog;
  }
}
