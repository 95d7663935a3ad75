/*
 * Shows the prize of a won sweepstake with its title, scrollable description and network image,
 * and plays a win sound each time the fragment resumes. The claim button moves the surrounding
 * WonPrizeDialog on to WinnerDetailsFragment. The sweepstake comes from the arguments under
 * "mSweepstake", the same key onSaveInstanceState writes.
 */
package com.daltara.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ourcartapp.R;
import com.daltara.app.dialogs.WonPrizeDialog;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.SoundManager;
import com.daltara.app.utils.StoragePaths;
import il.co.taldatro.infrastructure.network.RequestQueue;

public class YouWonFragment extends ClickDelegateFragment implements View.OnClickListener {
    public static final String TAG = "g";
    private SweepstakePOJO sweepstake;
    private SoundManager soundPlayer;

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The claim proceeds only inside a WonPrizeDialog, which receives a details fragment
            // built from this sweepstake's id.
            case R.id.btn_claim:
                //move to winner details fragment.
                if (getClickTarget() instanceof WonPrizeDialog)
                    ((WonPrizeDialog)getClickTarget()).showFragment(WinnerDetailsFragment.newInstance(sweepstake.getSweepstakeId()), true);
                break;
            default:
                break;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_you_won, container, false);
        // The application context is passed to the singletons below so they keep no reference to
        // the activity.
        final Context appContext = getActivity().getApplicationContext();

        soundPlayer = SoundManager.getInstance(appContext);
        // The arguments must hold the sweepstake; every line below reads its prize without a null
        // check.
        this.sweepstake = (SweepstakePOJO)getArguments().getSerializable("mSweepstake");
        view.findViewById(R.id.btn_claim).setOnClickListener(this);

        TextView title = (TextView) view.findViewById(R.id.txt_prize);
        title.setText(this.sweepstake.getPrize().getTitle());

        TextView description = (TextView) view.findViewById(R.id.txt_description);
        // ScrollingMovementMethod lets a long description scroll inside the TextView.
        description.setMovementMethod(new ScrollingMovementMethod());
        description.setText(this.sweepstake.getPrize().getDesc());

        NetworkImageView image = (NetworkImageView) view.findViewById(R.id.img_prize);
        // The prize image name is turned into a full path by StoragePaths and loaded through the
        // shared Volley ImageLoader.
        String url = StoragePaths.getFilePath(appContext, this.sweepstake.getPrize().getImage());
        ImageLoader imageLoader = RequestQueue.getInstance(appContext).getImageLoader();
        image.setImageUrl(url, imageLoader);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the sound plays again each time the fragment comes back to the
        // foreground.
        soundPlayer.playSound(R.raw.win_back);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("mSweepstake", this.sweepstake);
        super.onSaveInstanceState(outState);
    }
}
