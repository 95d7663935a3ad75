/*
 * Backs a list of past sweepstakes. It holds a list supplied by the caller, appends further items
 * to it through addItems, and binds each row through a ViewHolder stored in the row's tag, so
 * recycled rows skip their view lookups. The account stored in preferences is read once at
 * construction and used to label rows the user won as "Me".
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ourcartapp.R;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.model.json.sweepstake.SweepstakePOJO;
import com.daltara.app.utils.AppUtils;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.StoragePaths;
import il.co.taldatro.infrastructure.network.RequestQueue;

import java.util.List;

public class SweepstakeHistoryAdapter extends BaseAdapter {
    /**
     * This is the caller's own list, not a copy; addItems writes into it, so it must support
     * addAll. Any change made from outside must be followed by notifyDataSetChanged.
     */
    private List<SweepstakePOJO> sweepstakes;
    private final Account account;

    public SweepstakeHistoryAdapter(Context context, List<SweepstakePOJO> sweepstakes) {
        this.sweepstakes = sweepstakes;
        // The account is read only once, so a later change to the stored account is not seen by
        // this adapter.
        account = PreferenceHelper.getInstance(context).getObject(R.string.pref_account, Account.class);
    }

    public SweepstakePOJO getItemAt(int position) {
        return sweepstakes.get(position);
    }

    public void addItems(List<SweepstakePOJO> items) {
        sweepstakes.addAll(items);
        // The list then calls getCount again and redraws its rows, now including the appended
        // items.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sweepstakes.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id. Because addItems only appends, existing rows keep their
        // ids.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        SweepstakePOJO sweepstake = getItemAt(i);
        Context context = parent.getContext();
        // A new row gets its holder as its tag straight away, so the getTag cast below always
        // finds a ViewHolder, whether the row is new or recycled.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.list_item_sweepstakes_history, parent, false);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleText.setText(sweepstake.getPrizeTitle());
        // StoragePaths turns the stored image name into a path, which the row loads through the
        // image loader of the shared RequestQueue.
        holder.prizeImage.setImageUrl(StoragePaths.getFilePath(context, sweepstake.getPrizeImage()), RequestQueue.getInstance(context).getImageLoader());
        holder.participantsText.setText(String.valueOf(sweepstake.getParticipantCount()));
        holder.costText.setText(String.valueOf(sweepstake.getCost()));
        holder.dateText.setText(sweepstake.getEndsOnFormatted());
        // Winner fields are filled only when the sweepstake has a winner, and emptied otherwise,
        // so a recycled row keeps no earlier winner.
        if (sweepstake.hasWinner()) {
            // equals is called on the stored account's id, so a null winner id gives the winner's
            // first name rather than "Me".
            holder.winnerText.setText(account.getAccountId().equals(sweepstake.getWinnerAccountId()) ? "Me" : sweepstake.getWinnerFirstName());
            holder.joinedText.setText(context.getString(R.string.joined_n_time_ago, AppUtils.timeAgo(sweepstake.getWinnerCreatedOn())));
            // The winner's sweepstake count and how long ago the winner joined are formatted into
            // the two string resources.
            holder.entriesText.setText(context.getString(R.string.entered_n_sweepstakes, sweepstake.getWinnerSweepstakeCount()));
        } else {
            holder.winnerText.setText(null);
            holder.joinedText.setText(null);
            holder.entriesText.setText(null);
        }
        return view;
    }

    /**
     * Holder to store all the necessary views of one list item;
     */
    private static class ViewHolder {
        /**
         * These fields are filled once per inflated row in the constructor and reused whenever the
         * row is recycled.
         */
        private TextView dateText;
        private TextView titleText;
        private TextView winnerText;
        private TextView joinedText;
        private TextView entriesText;
        private TextView costText;
        private TextView participantsText;
        private NetworkImageView prizeImage;

        public ViewHolder(View view) {
            dateText = (TextView) view.findViewById(R.id.txt_date);
            titleText = (TextView) view.findViewById(R.id.txt_title);
            winnerText = (TextView) view.findViewById(R.id.txt_winner);
            joinedText = (TextView) view.findViewById(R.id.txt_joined);
            entriesText = (TextView) view.findViewById(R.id.txt_entries);
            costText = (TextView) view.findViewById(R.id.txt_cost);
            participantsText = (TextView) view.findViewById(R.id.txt_participants);
            prizeImage = (NetworkImageView) view.findViewById(R.id.img_prize);
        }
    }
}
