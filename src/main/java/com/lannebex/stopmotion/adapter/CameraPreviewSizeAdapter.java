package com.lannebex.stopmotion.adapter;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannebex.stopmotion.R;

import java.util.List;

/**
 * Lists camera sizes as "width x height" rows. They come from either android.util.Size (first
 * constructor) or Camera.Size (second). Only one of data/cameraSizes is set.
 */
public class CameraPreviewSizeAdapter extends BaseAdapter {

    private Context mContext;
    List<Camera.Size> cameraSizes;
    List<Size> data;

    /**
     * tr is never read. It exists because List<Size> and List<Camera.Size> erase to the same type,
     * so the two constructors need different signatures.
     */
    public CameraPreviewSizeAdapter(Context c, List<Size> data, boolean tr) {
        mContext = c;
        this.data = data;
    }

    public CameraPreviewSizeAdapter(Context c, List<Camera.Size> data) {
        mContext = c;
        this.cameraSizes = data;

    }

    /**
     * When data is null, the NullPointerException makes the count come from cameraSizes instead.
     */
    public int getCount() {
        int size = 0;
        try {
            size = data.size();
        } catch (Exception e) {
            size = cameraSizes.size();
        }
        return size;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.dialog_row, null);

            holder = new ViewHolder();


            holder.txtname = (TextView) convertView.findViewById(R.id.txtname);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Same fallback as getCount: a null data list throws here, and the row is filled from
        // cameraSizes.
        try {
            holder.txtname.setText(data.get(position).getWidth() + " x " + data.get(position).getHeight());
        } catch (Exception e) {
            holder.txtname.setText(cameraSizes.get(position).width + " x " + cameraSizes.get(position).height);
            e.printStackTrace();
        }


        return convertView;
    }

    static class ViewHolder {
        TextView txtname;
    }
}
