/*
 * A spinner adapter that treats the last array element as a hint. getCount leaves it out, so the
 * dropdown never lists it, while the closed spinner still draws it in the hint colour when its
 * index is selected.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HintSpinnerAdapter extends ArrayAdapter<String> {

    public HintSpinnerAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        // With {"A", "B", "Pick one"} the count is 2, so only A and B appear in the dropdown.
        return super.getCount() - 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused and cast to TextView, so it must come from this same
        // simple_list_item_1 inflation.
        View view = convertView;
        if (null == view) {
            view = LayoutInflater.from(parent.getContext()).inflate
                    (android.R.layout.simple_list_item_1, parent, false);
        }
        TextView txt = (TextView) view;
        txt.setText(getItem(position));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) super.getView(position, convertView, parent);
        // Position equal to getCount is the hidden last element, which is index 2 in the example
        // above.
        ColorStateList color = position == getCount()
                ? v.getHintTextColors() : v.getTextColors();
        v.setTextColor(color.getDefaultColor());
        return v;
    }
}
