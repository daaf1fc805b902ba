/*
 * Serves a list of strings to a spinner. The count, item and id come straight from the list and
 * the position, and getView inflates dialog_row only when no row is recycled, then sets the row's
 * text.
 */
package com.lannebex.stopmotion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannebex.stopmotion.R;

import java.util.ArrayList;

/**
 * Lists frame rates as rows of dialog_row, in the settings dialog's fps spinner.
 */
public class FpsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference: later changes made by the caller show once notifyDataSetChanged is
     * called.
     */
    ArrayList<String> data;

    public FpsAdapter(Context c, ArrayList<String> data) {
        mContext = c;
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new row only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_row, parent, false);
        }
        TextView txtname = (TextView) convertView.findViewById(R.id.txtname);
        txtname.setText(data.get(position));
        return convertView;
    }
}
