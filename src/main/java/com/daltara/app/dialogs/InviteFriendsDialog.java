/*
 * Offers the user's invite code and a share action that spreads it. showInviteDialog puts the
 * invite code, a coin amount and a shareFromSW flag into the arguments, and onCreateView picks the
 * texts from that flag. Tapping the code copies it to the clipboard. Tapping share builds a
 * plain-text ACTION_SEND intent with the code and invite link, then dismisses the dialog. When
 * shareFromSW is true, shareVia lists only the apps named in shareTargets in its own picker and
 * records a preference flag once one is chosen. Otherwise the system chooser is used. The activity
 * field is set in onAttach and is used by both the click and the view code.
 */
package com.daltara.app.dialogs;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.activities.BaseActivity;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.widgets.ShareTargetAdapter;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "h";
    /**
     * Host activity cached in onAttach; the cast requires the host to be a BaseActivity.
     */
    private BaseActivity activity;

    /**
     * Fragments matched as lowercase substrings against each share target's package name and
     * activity name.
     */
    private static String[] shareTargets = {"gmail", "whatsapp", "facebook", "pinterest", "skype", "mms", "hangout",
            "viber", "twitter", "inbox"};

    /**
     * Keeps the order of the query results. The break stops after the first matching fragment, so
     * a target whose package holds one fragment and whose name holds another is still added once.
     */
    private List<ResolveInfo> filterShareTargets(List<ResolveInfo> queryIntentActivities) {

        List<ResolveInfo> finalList = new ArrayList<>();

        for (ResolveInfo info : queryIntentActivities) {
            for (String target : shareTargets) {
                if (info.activityInfo.packageName.toLowerCase().contains(target) ||
                        info.activityInfo.name.toLowerCase().contains(target)) {
                    finalList.add(info);
                    break;
                }
            }
        }

        return finalList;
    }

    /**
     * Unlike the other dialogs here, this one has no tag check, so each call adds a new dialog. An
     * account must already be stored in preferences, because its invite code is read at once.
     */
    public static void showInviteDialog(FragmentActivity activity, boolean fromSW, String navigationSource) {

        MyApplication application = (MyApplication) activity.getApplicationContext();
        Settings appPocketLotSettings = application.getSettings();
        Account account = PreferenceHelper.getInstance(activity).getObject(R.string.pref_account, Account.class);

        Bundle bundle =  new Bundle();
        bundle.putString("inviteCode", account.getInviteCode());
        // The coins shown in the dialog body are the inviteFriend amount from the coin menu. This
        // differs from the referredReward amount quoted in the share text.
        bundle.putInt("coins", appPocketLotSettings.getCoinMenu().getInviteFriend());
        bundle.putBoolean("shareFromSW", fromSW);

        InviteFriendsDialog inviteFriendsDialog = new InviteFriendsDialog();
        inviteFriendsDialog.setArguments(bundle);
        inviteFriendsDialog.show(activity.getSupportFragmentManager(), TAG);

        AnalyticsTracker.track("Invite Friends Started", "Navigation Source", navigationSource);
        AnalyticsTracker.incrementProfileProperty("Invite Friends Started");

    }

    public void launchChooser(Intent intent) {
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * The picker is an AlertDialog built on the activity, not on this fragment, so it stays open
     * after onClick dismisses this dialog. Selecting an entry points the same intent at that app's
     * activity, sets the share-from-sweepstake preference, and only then starts the app.
     */
    public void shareVia(final FragmentActivity activity, final Intent intent) {

        // The MIME type is set before querying, because the package manager matches activities
        // against the intent's type as well as its action.
        intent.setType("text/plain");

        List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        queryIntentActivities = filterShareTargets(queryIntentActivities);

        final ShareTargetAdapter adapter = new ShareTargetAdapter(activity, queryIntentActivities.toArray());

        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setTitle("Share via");
        build.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                PreferenceHelper.getInstance(activity).put(R.string.key_is_share_from_sw, true);
                activity.startActivity(intent);
            }
        });
        AlertDialog alertDialog = build.create();
        alertDialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_invite_code:
                Bundle args = getArguments();
                String inviteCode = args.getString("inviteCode");
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", inviteCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_share_the_fun:
                Intent intent = new Intent(Intent.ACTION_SEND);
                Account account = PreferenceHelper.getInstance(getActivity()).getObject(R.string.pref_account,
                        Account.class);
                MyApplication application = (MyApplication) getContext().getApplicationContext();
                Settings appPocketLotSettings = application.getSettings();

                String invitationLink = appPocketLotSettings.getResources().getInviteFriend();
                int coins = appPocketLotSettings.getCoinMenu().getReferredReward();

                // The code is appended as a path segment: an invite link L with code ABC123 gives
                // L/ABC123.
                String shareLink = invitationLink + "/" + account.getInviteCode();

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, String.format("Use my promo code \"%s\" and get %d extra coins to spend " +
                        "in Snapstar to win amazing prizes: %s", account.getInviteCode(), coins, shareLink));
                intent.putExtra(Intent.EXTRA_SUBJECT, account.getDisplayName() + " wants to give you free coins to win real prizes");

                // Both share paths start their UI before dismiss runs below, so closing this
                // dialog doesn't cancel the share.
                if (getArguments().getBoolean("shareFromSW")) {
                    shareVia(getActivity(), intent);
                } else {
                    launchChooser(intent);
                }

                dismiss();

                // These completion events are recorded when share is tapped, whether or not the
                // user then picks a target.
                AnalyticsTracker.track("Invite Friends Completed");
                AnalyticsTracker.incrementProfileProperty("Invite Friends Completed");
                AnalyticsTracker.registerSuperProperty("Used Invite Friends", true);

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

        View view = inflater.inflate(R.layout.dialog_invite_friend, container, false);

        Bundle args = getArguments();
        TextView inviteTitle = (TextView) view.findViewById(R.id.txt_invite_dialog_title);
        TextView inviteCodeTextView = (TextView) view.findViewById(R.id.txt_invite_code);
        TextView inviteBody = (TextView) view.findViewById(R.id.txt_dlg_invite_body2);
        TextView btnInvite = (TextView) view.findViewById(R.id.btn_share_the_fun);

        inviteCodeTextView.setText(args.getString("inviteCode"));
        inviteCodeTextView.setOnClickListener(this);

        // The sweepstake variant needs a SweepstakePOJO stored under key_share_sw, because its
        // prize title goes into the body along with the ticket count and coins.
        if (getArguments().getBoolean("shareFromSW")) {

            SweepstakePOJO sweepstakePOJO = PreferenceHelper.getInstance(activity).getObject(R.string.key_share_sw, SweepstakePOJO.class);
            MyApplication application = (MyApplication) getContext().getApplicationContext();
            Settings settings = application.getSettings();

            inviteTitle.setText(R.string.share_from_sw_title);

            inviteBody.setText(getString(R.string.share_from_sw_body, settings.getTicketMenu().getInviteFromSweepstakes(),
                    sweepstakePOJO.getPrize().getTitle(), args.getInt("coins")));

            btnInvite.setText(R.string.invite_to_get_extra_entries);
        } else {
            inviteBody.setText(getString(R.string.coins_for_each_friend_that_joins, args.getInt("coins")));
        }

        btnInvite.setOnClickListener(this);

        return view;
    }
}
