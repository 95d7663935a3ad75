package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ourcartapp.R;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.model.json.invite.ClaimReferrerReward;
import com.daltara.app.utils.network.RequestCodes;

public class FriendJoinedDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "f";

    /**
     * The values go into the arguments bundle so the dialog can be rebuilt with them if the
     * fragment is recreated. onDismiss reads friendId from that same bundle.
     */
    public static FriendJoinedDialog newInstance(String friendId, String friendName, int coins) {

        Bundle b = new Bundle();
        b.putString("friendName", friendName);
        b.putString("friendId", friendId);
        b.putInt("coins", coins);

        FriendJoinedDialog friendJoinedDialog = new FriendJoinedDialog();
        friendJoinedDialog.setArguments(b);

        return friendJoinedDialog;
    }

    @Override
    public void onClick(View v) {

        // Only the claim button is wired up. The reward request itself is sent from onDismiss, not
        // from here.
        switch (v.getId()) {
            case R.id.btn_claim:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_friend_joined, container, false);

        Bundle args = getArguments();

        TextView title = (TextView) view.findViewById(R.id.friend_joined_title);
        title.setText(getString(R.string.friend_joined_title, args.getString("friendName")));

        TextView coins = (TextView) view.findViewById(R.id.txt_friend_joined_coins);
        coins.setText(getString(R.string.number_coins, args.getInt("coins")));

        TextView body1 = (TextView) view.findViewById(R.id.txt_friend_joined_body1);
        body1.setText(getString(R.string.friend_joined_body1, args.getString("friendName")));

        TextView body2 = (TextView) view.findViewById(R.id.txt_friend_joined_body2);
        body2.setText(getString(R.string.friend_joined_body2, args.getInt("coins")));

        view.findViewById(R.id.btn_claim).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every dismissal, including back press, so the referrer reward claim goes
        // out however the dialog closes. The host must be a MainActivity or the cast throws. When
        // the screen is torn down under the dialog (a rotation, or the screen closing), this runs
        // after the dialog has left its activity and claims nothing: the recreated dialog claims
        // when it closes, or the reward comes back with the next account state.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            ClaimReferrerReward claimReferrerRewardBody = new ClaimReferrerReward(getArguments().getString("friendId"));
            activity.executeRequest(RequestCodes.CLAIM_REFERRER_REWARD,
                    null, new Gson().toJson(claimReferrerRewardBody, ClaimReferrerReward.class));
        }
    }
}
