/*
 * Builds one list row per share target, showing the target app's label and icon. Items must be
 * ResolveInfo objects; each one is cast in getView. Every row is freshly inflated from
 * social_share and the recycled view is ignored. Two specific activity class names get fixed
 * labels in place of the app label.
 */
package com.daltara.app.widgets;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ourcartapp.R;

public class ShareTargetAdapter extends ArrayAdapter {
    private final Activity activity;
    Object[] items;

    public ShareTargetAdapter(Activity activity, Object[] items) {
        super(activity, R.layout.social_share, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.social_share, null, true);
        TextView shareName = (TextView) rowView.findViewById(R.id.shareName);
        ImageView shareImage = (ImageView) rowView.findViewById(R.id.shareImage);

        // Any item that is not a ResolveInfo throws ClassCastException here.
        ActivityInfo app = ((ResolveInfo)items[position]).activityInfo;

        String name = app.applicationInfo.loadLabel(activity.getPackageManager()).toString();
        // The match is on the activity class name, not the package, because both targets belong to
        // one application and would otherwise show the same label.
        if ( "com.twitter.android.composer.ComposerActivity".equals(app.name))
            name = "Tweet";
        else if ("com.twitter.android.DMActivity".equals(app.name))
            name = "Direct Message";
        shareName.setText(name);


        // The icon comes from the application, not the activity, so both of that app's targets
        // show the same image.
        shareImage.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));


        return rowView;
    }
}
