/*
 * Shows a level label and a bar whose width is the current experience as a share of the level's
 * maximum, and can animate a change across several levels. updateExperience records the old and
 * new level; the bar then fills to full once per level passed, restarting empty each time, and the
 * last run fills to the new share. When that last run ends, the LevelUpListener gets the new level
 * and bonus. setExperience or updateExperience must run first, as they find the bar view.
 */
package com.daltara.app.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.utils.SoundManager;

public class ExperienceBar extends RelativeLayout {

    private LevelUpListener listener;

    /**
     * targetLevel starts at 1, so the first update counts levels from 1; displayedLevel is the
     * level the running animation shows.
     */
    private int displayedLevel, targetLevel = 1, levelUpBonus, currentExp, maxExp;
    private boolean levelUpPending;

    private SoundManager soundPlayer;
    private View barView;
    private ValueAnimator widthAnimator;

    public ExperienceBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            soundPlayer = SoundManager.getInstance(getContext());
        }

        widthAnimator = new ValueAnimator();
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBarWidth((int) animation.getAnimatedValue());
            }
        });
        widthAnimator.setDuration(2500);
        widthAnimator.setStartDelay(200);
        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                soundPlayer.playSound(R.raw.experience_up);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Example: going from level 3 to 5 at 30 of 100 on a 200 px bar, the first run
                // fills to 200; the next shows 4 and fills 0 to 200; the next shows 5, fills 0 to
                // 60 and sets levelUpPending, so its end calls onLevelUp(5, bonus); displayedLevel
                // then passes targetLevel and nothing more starts.
                if(levelUpPending) {
                    if(listener != null) {
                        listener.onLevelUp(displayedLevel, levelUpBonus);
                    }

                    levelUpPending = false;
                }

                displayedLevel++;
                if(displayedLevel <= targetLevel) {
                    setLevel(displayedLevel);
                    animateBar(currentExp, maxExp, true);
                    levelUpPending = displayedLevel == targetLevel;
                }
            }

            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
    }

    private void animateBar(int expValue, int maxValue, boolean force) {
        // Widths are whole pixels: 30 of 100 on 200 px gives 60, and a zero maximum gives 0 rather
        // than dividing by zero. Without force, the run starts from the bar's current width.
        int
                width = getFullWidth(),
                fromWidth = force ? 0 : barView.getLayoutParams().width,
                toWidth = maxValue != 0 ? (expValue * width) / maxValue : 0
                ;

        // Each run uses a copy, which keeps the update and end listeners, the duration and the
        // start delay.
        widthAnimator = widthAnimator.clone();
        // Only the final level fills to the experience share; each level being passed fills to
        // full width.
        if(displayedLevel == targetLevel) {
            widthAnimator.setIntValues(fromWidth, toWidth);

        } else {
            widthAnimator.setIntValues(fromWidth, width);
        }

        widthAnimator.start();
    }

    private int getFullWidth() {
        return getResources().getDimensionPixelSize(R.dimen.width_experience_bar);
    }

    private void setBarWidth(int width) {
        barView.getLayoutParams().width = width;
        requestLayout();
    }

    private void setLevel(int level) {
        final TextView levelView = (TextView) findViewById(R.id.txt_level);
        levelView.setText(getResources().getString(R.string.level_number, level));
    }

    public void setExperience(int level, int expValue, int maxValue) {
        updateExperience(level, expValue, maxValue, 0, false);
    }

    public void updateExperience(int level, int expValue, int maxValue, int bonus, boolean animate) {
        currentExp = expValue;
        maxExp = maxValue;
        // The previous target becomes the starting level, which also resets displayedLevel after
        // an animation has left it one past the target.
        displayedLevel = targetLevel;
        targetLevel = level;
        levelUpBonus = bonus;
        barView = findViewById(R.id.v_bar);

        // On the animated path the label keeps the old level until the end callback moves it up.
        if(animate) {
            animateBar(expValue, maxValue, false);

        } else {
            setLevel(level);
            setBarWidth(maxValue != 0 ? (expValue * getFullWidth()) / maxValue : 0);
        }
    }

    public void setOnLevelUpListener(LevelUpListener listener) {
        this.listener = listener;
    }

    public interface LevelUpListener {
        void onLevelUp(int level, int bonus);
    }
}
