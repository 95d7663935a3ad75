package com.daltara.app.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * setDialog must be called before the fragment builds its dialog; onCreateDialog returns exactly
 * that Dialog. Recreated by the system (rotation, process death) it has no Dialog to show, and
 * removes itself.
 */
public class CustomDialogFragment extends DialogFragment {
  private Dialog dialog = null;

  public void setDialog(Dialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (dialog == null) {
      setShowsDialog(false);
      dismiss();
    }
    return dialog;
  }
}
