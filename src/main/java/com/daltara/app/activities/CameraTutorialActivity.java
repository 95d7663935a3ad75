/*
 * Walks the user through three camera tutorial layouts in one frame: each onNextClick swaps in the
 * next step's fragment, and the click on the last step finishes the activity. currentStep is saved
 * under "state_tutorial_step" and read back on recreation, while the fragment manager restores the
 * shown fragment itself.
 */
package com.daltara.app.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ourcartapp.R;

public class CameraTutorialActivity extends BaseActivity {

    /****IDs******************************************************************/
    private int currentStep = 0;
    /****Implementation*****************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_tutorial);
        // Only a fresh start adds step one; on recreation, adding again would stack a second
        // fragment over the restored one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.lyt_frame, TutorialStepFragment.newInstance(R.layout.fragment_tutorial_camera_1))
                    .commit();
        } else {
            // Restores which step is on screen, 0 to 2, so the next click continues from it; a
            // click at step 2 ends the activity.
            currentStep = savedInstanceState.getInt("state_tutorial_step");
        }
    }

    /****Android methods*****************************************************/
    public void onNextClick(View v) {
        if (currentStep == 0) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.lyt_frame, TutorialStepFragment.newInstance(R.layout.fragment_tutorial_camera_2))
                    .commit();
            currentStep = 1;
        } else if (currentStep == 1) {
            // Reaching the last step relabels the clicked view, so v must be a TextView.
            getFragmentManager().beginTransaction()
                    .replace(R.id.lyt_frame, TutorialStepFragment.newInstance(R.layout.fragment_tutorial_camera_3))
                    .commit();
            currentStep = 2;
            ((TextView) v).setText(R.string.let_s_go);
        } else if (currentStep == 2) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("state_tutorial_step", currentStep);
        super.onSaveInstanceState(outState);
    }

    public static class TutorialStepFragment extends Fragment {

        /**
         * The layout id goes in the arguments, so a fragment that the system rebuilds through the
         * no-argument constructor still inflates the same step.
         */
        public static Fragment newInstance(int layout) {
            Bundle args = new Bundle();
            args.putInt("layout", layout);

            Fragment fragment = new TutorialStepFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // frame itself.
            return LayoutInflater.from(container.getContext())
                    .inflate(getArguments().getInt("layout"), container, false);
        }

    }

}
