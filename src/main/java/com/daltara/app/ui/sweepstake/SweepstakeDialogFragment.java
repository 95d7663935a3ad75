/*
 * Runs a spin-the-wheel dialog. A tap on the spin button sends the spin request through the host
 * activity and starts an endless linear rotation. onSpinResult records the amount won and lets the
 * rotation finish, after which a decelerating turn stops the wheel at that amount's angle and
 * WinBackDialog shows the win. The running total is mirrored in a preference, which onStart
 * reports and onDismiss clears before settling coin rewards. The spinning and pendingReward flags
 * tell the end callbacks whether an animation finished normally or was stopped by stopAnimations.
 */
package com.daltara.app.ui.sweepstake;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ourcartapp.R;
import com.daltara.app.activities.BaseActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.dialogs.BaseDialogFragment;
import com.daltara.app.dialogs.WinBackDialog;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.SoundPlayer;
import com.daltara.app.utils.ToastHelper;
import com.daltara.app.utils.network.RequestCodes;

public class SweepstakeDialogFragment extends BaseDialogFragment implements View.OnClickListener {
  public static final String TAG = "a";
  private static final String STATE_NUMBER_OF_SPINS = "STATE_NUMBER_OF_SPINS";
  private MainActivity activity;
  private PreferenceHelper prefs;

  /**
   * Stays true while the endless rotation runs. The rotation's end callback starts the stop turn
   * only if this is still set.
   */
  private boolean spinning;
  /**
   * Stays true while the decelerating stop turn runs. Its end callback shows the win dialog only
   * if this is set.
   */
  private boolean pendingReward;
  private ObjectAnimator rotateAnimator;
  private ObjectAnimator decelAnimator;
  private SoundPlayer wheelSound;
  private int spinsRemaining;
  private int lastSpinResult;
  private int totalWin;
  private SweepstakeViews views;

  private void startSpin() {
    // The duration is held in a one-element array so the anonymous listener can read and change
    // it.
    int[] duration = new int[]{1400};
    rotateAnimator = ObjectAnimator.ofFloat(views.wheelImage,
            View.ROTATION, 0, 358);
    rotateAnimator.setInterpolator(new LinearInterpolator());
    // The rotation repeats until onSpinResult lowers the repeat count to 1, so the wheel keeps
    // turning while the spin request is outstanding.
    rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    rotateAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
        wheelSound = new SoundPlayer(activity, R.raw.wheel, false);
        wheelSound.play();
        animator.setDuration(duration[0]);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (spinning) {
          float targetAngle = angleForResult();
          decelAnimator = ObjectAnimator.ofFloat(views.wheelImage,
                  View.ROTATION, 0, targetAngle);
          decelAnimator.setInterpolator(new DecelerateInterpolator());
          decelAnimator.setRepeatCount(0);
          // Smaller angles give shorter stops: 45 gives (9 - 8) * 200 = 200 ms, 180 gives (9 - 2)
          // * 200 = 1400 ms, and 360 gives (9 - 1) * 200 = 1600 ms.
          duration[0] = (9 - 360 / (int) targetAngle) * 200;
          decelAnimator.setDuration(duration[0]);
          decelAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              if (pendingReward) {
                updateViews();
                WinBackDialog.showWinBack(getChildFragmentManager(), lastSpinResult);
                wheelSound.release();
              }
              pendingReward = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
              // When the stop turn is cancelled, one plain 0 to 358 degree turn follows, with no
              // listener attached.
              decelAnimator = ObjectAnimator.ofFloat(views.wheelImage,
                      View.ROTATION, 0, 358);
              decelAnimator.setRepeatCount(0);
              decelAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
          });
          decelAnimator.start();
          pendingReward = true;
        }
        spinning = false;
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        rotateAnimator = ObjectAnimator.ofFloat(views.wheelImage,
                View.ROTATION, 0, 358);
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.start();
      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    rotateAnimator.start();
    spinning = true;
  }

  /**
   * Maps each win amount to the wheel angle of its slice; for example, 50 stops at 270 degrees. An
   * amount not listed gives 0.
   */
  private float angleForResult() {
    switch (lastSpinResult) {
      case 10:
        return 45;
      case 20:
        return 225;
      case 30:
        return 315;
      case 40:
        return 135;
      case 50:
        return 270;
      case 60:
        return 90;
      case 80:
        return 360;
      case 100:
        return 180;
    }
    return 0;
  }

  public void onSpinResult(int winAmount) {
    lastSpinResult = winAmount;
    // Turns the endless rotation into one final loop, whose end callback then starts the
    // decelerating stop.
    rotateAnimator.setRepeatCount(1);
    totalWin += lastSpinResult;

    // The total is persisted so onStart can announce the coins, and onDismiss resets it to 0.
    prefs.put(R.string.key_losing_win_back_tmp, totalWin);
    spinsRemaining--;
  }

  public void updateViews() {
    views.spinsText.setText(getString(R.string.spins_remaining, spinsRemaining));
    views.wonText.setText(getString(R.string.total_win, totalWin));
    // Re-enables the button that onClick disabled, once the spin has settled.
    views.spinButton.setEnabled(true);
    views.spinButton.setOnClickListener(this);
    if (spinsRemaining <= 0) {
      views.spinButton.setText(this.getString(R.string.get_your_coins));
    }
  }

  public void reset() {
    stopAnimations();
    spinsRemaining = 0;
    updateViews();
  }

  public void stopAnimations() {
    // Each flag is cleared before cancel because cancel also fires onAnimationEnd. Otherwise that
    // callback would start the stop turn or show the win.
    if (rotateAnimator != null && rotateAnimator.isRunning()) {
      spinning = false;
      rotateAnimator.cancel();
    } else if (decelAnimator != null && decelAnimator.isRunning()) {
      pendingReward = false;
      decelAnimator.setRepeatCount(0);
      decelAnimator.cancel();
    }
    if (wheelSound != null) {
      wheelSound.release();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
    prefs = PreferenceHelper.getInstance(getContext());
    activity = (MainActivity) getActivity();
    // Restores any total that onSpinResult persisted since the last dismiss.
    totalWin = prefs.getInt(R.string.key_losing_win_back_tmp, 0);
    if (savedInstanceState == null) {
      // A new dialog takes its spin count from the account state, while a recreated one reads it
      // from the saved bundle.
      spinsRemaining = ((MainActivity) getActivity()).getAccountState().getSweepstakes().getSpins();
    } else {
      spinsRemaining = savedInstanceState.getInt(STATE_NUMBER_OF_SPINS);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_losing_sweepstake, container, false);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Clears the persisted total, then has the session settle pending coin rewards for the spin
    // action.
    prefs.put(R.string.key_losing_win_back_tmp, 0);
    getSession().settlePending(BalanceManager.RewardType.COINS, BalanceManager.RewardAction.SPIN);
    super.onDismiss(dialog);
  }

  @Override
  public void onPause() {
    super.onPause();
    stopAnimations();
  }

  @Override
  public void onResume() {
    super.onResume();
    updateViews();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(STATE_NUMBER_OF_SPINS, spinsRemaining);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // A positive value means coins were won since the last dismiss. They are announced once, the
    // preference is cleared and the total starts over at 0.
    int coinsWonAndNotViewedYet = prefs.getInt(R.string.key_losing_win_back_tmp, 0);
    if (coinsWonAndNotViewedYet > 0) {
      Toast.makeText(activity, String.format("%d coins added to your account", coinsWonAndNotViewedYet), Toast.LENGTH_LONG).show();
      prefs.put(R.string.key_losing_win_back_tmp, 0);
      totalWin = 0;
      views.wonText.setText(String.valueOf(totalWin));
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    views = new SweepstakeViews(view);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_spin:
        // The button is disabled at once so repeated taps cannot start a second spin. updateViews
        // or the offline branch turns it back on.
        views.spinButton.setEnabled(false);
        if (spinsRemaining > 0) {
          if (AppUtils.isNetworkAvailable(activity)) {
            if (getActivity() instanceof BaseActivity) {
              ((BaseActivity) getActivity()).retryRequest(RequestCodes.SPIN_WHEEL);
              startSpin();
            }
          } else {
            views.spinButton.setEnabled(true);
            ToastHelper.makeText(activity, R.string.error_internet_try_later, Toast.LENGTH_LONG).show();
          }
        } else {
          // With no spins left the button acts as the collect button and closes the dialog, which
          // runs onDismiss.
          dismiss();
        }
        break;
    }
  }

  private static class SweepstakeViews {

    TextView spinsText;
    ImageView wheelImage;
    TextView wonText;
    TextView spinButton;

    public SweepstakeViews(View v) {
      spinsText = (TextView) v.findViewById(R.id.txt_spins);
      wheelImage = (ImageView) v.findViewById(R.id.img_wheel);
      wonText = (TextView) v.findViewById(R.id.txt_won);
      spinButton = (TextView) v.findViewById(R.id.btn_spin);
    }
  }
}
