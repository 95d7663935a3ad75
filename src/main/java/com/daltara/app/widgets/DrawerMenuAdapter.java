/*
 * Feeds the navigation drawer's list with five entries and handles taps on them. Three static
 * arrays, indexed by list position, give each row its icon, title and numeric id. getView puts the
 * icon and title on the row, getItemId exposes the id, and onItemClick switches on that id to open
 * a screen or a support flow. After any tap, even one whose id matches no case, the hosting
 * activity's drawer is closed.
 */
package com.daltara.app.widgets;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.activities.HistoryActivity;
import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.MyReceiptsActivity;
import com.daltara.app.activities.PrivacyPolicyActivity;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.PreferenceHelper;
import com.zendesk.sdk.support.SupportActivity;

/**
 * Adapter for the drawer menu list
 */
public class DrawerMenuAdapter extends ArrayAdapter<Integer> implements AdapterView.OnItemClickListener {
    /**
     * The three arrays must keep the same length and order: position 2, for example, pairs
     * ic_menu_faq, support_activity_title and id 13.
     */
    private static final int[] iconResIds = new int[] {
            R.drawable.ic_menu_receipt,
            R.drawable.ic_menu_sweepstakes,
            R.drawable.ic_menu_faq,
            R.drawable.ic_menu_terms_of_service,
            R.drawable.ic_menu_feedback
    };

    private static final Integer[] titleResIds = new Integer[] {
            R.string.my_receipts,
            R.string.my_previous_sweepstakes,
            R.string.support_activity_title,
            R.string.terms_of_service,
            R.string.feedback
    };

    /**
     * onItemClick acts on these ids rather than on positions, so a row keeps its action when rows
     * are reordered, as long as its id moves with it.
     */
    private static final Integer[] itemIds = new Integer[] {
            9,
            11,
            13,
            14,
            15
    };

    private PreferenceHelper preferences;
    private MainActivity activity;

    public DrawerMenuAdapter(MainActivity context) {
        // The title resource ids are the adapter's items, so the base class first writes each id
        // into tvDrawerItemTitle as a number; getView then overwrites that with the real string.
        super(context, R.layout.list_item_drawer, R.id.tvDrawerItemTitle, titleResIds);
        preferences = PreferenceHelper.getInstance(context);
        activity = context;
    }

    @Override
    public long getItemId(int position) {
        // The ListView passes this value as the id argument of onItemClick.
        return itemIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tvDrawerItem = (TextView) view.findViewById(R.id.tvDrawerItemTitle);
        tvDrawerItem.setCompoundDrawablesWithIntrinsicBounds(iconResIds[position], 0, 0, 0);
        tvDrawerItem.setText(titleResIds[position]);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast back to int loses nothing because every id comes from itemIds.
        switch ((int)id) {
            case 14: activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class)); break;

            case 9: activity.startActivity(new Intent(activity, MyReceiptsActivity.class)); break;

            case 11: activity.startActivity(new Intent(activity, HistoryActivity.class)); break;

            case 15: AppUtils.contactSupport(activity); break;

            case 13: new SupportActivity.Builder().showContactUsButton(false).show(activity); break;

            default: break;
        }
        // Reached after every case, including default, so any tap closes the drawer.
        activity.getDrawerLayout().closeDrawers();
    }
}
