/*
 * Fills a horizontal strip of video clips for the hosting VideoProcessing activity from a list of
 * video paths. Each row gets a bitmap from activity.videoThumb and a 1-based number. The row
 * matching activity.selectedPosion is tinted, and only the last row shows an add button. Taps call
 * back into the activity through clickImage and addNewImages, and refreshView swaps in a new list
 * and rebinds every row.
 */
package com.lannebex.stopmotion.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannebex.stopmotion.R;
import com.lannebex.stopmotion.VideoProcessing;

import java.util.ArrayList;

public class HListVideoRowAdapter extends RecyclerView.Adapter<HListVideoRowAdapter.SingleItemRowHolder> {

    private ArrayList<String> itemsList;
    public int selected = 1;
    VideoProcessing activity;

    /**
     * The context must be the VideoProcessing activity itself, or the cast fails. Its
     * selectedPosion and videoThumb are used on each bind.
     */
    public HListVideoRowAdapter(Context context, ArrayList<String> itemsList) {
        this.itemsList = itemsList;
        activity = (VideoProcessing) context;

    }

    /**
     * Stores the given list reference and redraws all rows, because no change range is known.
     */
    public void refreshView(ArrayList<String> itemsList) {
        this.itemsList = itemsList;
        notifyDataSetChanged();
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_video, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        final String thumb_image = itemsList.get(i);
        try {
            // The activity builds the thumbnail synchronously on every bind, including each rebind
            // after notifyDataSetChanged.
            Bitmap bitmap_img = activity.videoThumb(thumb_image);
            holder.imageview.setImageBitmap(bitmap_img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hidden whether the thumbnail was set or failed.
        holder.progersBar.setVisibility(View.GONE);
        // A plain 1-based number: position 0 shows "1", position 4 shows "5".
        holder.textTitle.setText("" + (i + 1));
        // Only the last row shows the add button. The others hide it because recycled holders may
        // still have it visible.
        if (itemsList.size() - 1 == i) {
            holder.addPhoto.setVisibility(View.VISIBLE);
            // The selected clip is tinted with the selected colour under MULTIPLY. Other rows get
            // white, which leaves the image as it is.
            if (activity.selectedPosion == i) {
                holder.imageViewItem.setColorFilter(ContextCompat.getColor(activity, R.color.selected),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                holder.imageViewItem.setColorFilter(ContextCompat.getColor(activity, R.color.white),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        } else {
            holder.addPhoto.setVisibility(View.GONE);
            if (activity.selectedPosion == i) {
                holder.imageViewItem.setColorFilter(ContextCompat.getColor(activity, R.color.selected),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                holder.imageViewItem.setColorFilter(ContextCompat.getColor(activity, R.color.white),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }
        holder.addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.addNewImages();
            }
        });
        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the path and the position captured at bind time, then rebinds all rows so
                // each one re-reads activity.selectedPosion.
                activity.clickImage(thumb_image, i);
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        ImageView imageview, imageViewItem;

        ProgressBar progersBar;

        ImageView addPhoto;

        TextView textTitle;

        public SingleItemRowHolder(View view) {
            super(view);
            this.imageview = (ImageView) view.findViewById(R.id.image);
            this.addPhoto = (ImageView) view.findViewById(R.id.addPhoto);
            this.progersBar = (ProgressBar) view.findViewById(R.id.progersBar);
            this.textTitle = (TextView) view.findViewById(R.id.titleText);
            this.imageViewItem = (ImageView) view.findViewById(R.id.imageViewItem);


        }

    }

}
