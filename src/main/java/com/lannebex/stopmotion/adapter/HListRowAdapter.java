/*
 * Fills a horizontal strip of frames for the hosting ImageProcessing activity from a list of image
 * file paths. Each row loads the path's "_thumb" file with Picasso, labels the frame by group and
 * index using activity.progress, tints the row matching activity.selectedPosion, and shows an add
 * button on the last row only. Taps go back to the activity through clickImage and addNewImages.
 * refreshView swaps in a new list and rebinds every row.
 */
package com.lannebex.stopmotion.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannebex.stopmotion.ImageProcessing;
import com.lannebex.stopmotion.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HListRowAdapter extends RecyclerView.Adapter<HListRowAdapter.SingleItemRowHolder> {

    private ArrayList<String> itemsList;
    public int selected = 1;
    ImageProcessing activity;

    /**
     * The context must be the ImageProcessing activity, because its progress and selectedPosion
     * fields are read on every bind.
     */
    public HListRowAdapter(Context context, ArrayList<String> itemsList) {
        this.itemsList = itemsList;
        activity = (ImageProcessing) context;

    }

    /**
     * Keeps the given list reference, not a copy, and redraws all rows because no change range is
     * known.
     */
    public void refreshView(ArrayList<String> itemsList) {
        this.itemsList = itemsList;
        notifyDataSetChanged();
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        String requestData = itemsList.get(i);
        // The stored path becomes a file URI, and the same string is passed to clickImage on a
        // tap.
        final String thumb_image = "file:///" + requestData;
        try {
            // The bar is hidden before loading, in both callbacks and in the catch, so no row
            // keeps it shown whatever the load outcome.
            holder.progersBar.setVisibility(View.GONE);
            Picasso.with(activity)
                    .load(thumb_image + "_thumb")
                    .noPlaceholder()
                    .noFade()
                    .into(holder.imageview, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progersBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.progersBar.setVisibility(View.GONE);
                        }
                    });

        } catch (Exception e) {
            holder.progersBar.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // Labels read "group:index", with groups of activity.progress frames, both numbers
        // 1-based. Example: progress 12, i 25 → 25/12 = 2, groupStart 24, label "3:2". progress
        // must be positive, because zero divides by zero below.
        if (i < activity.progress) {
            holder.textTitle.setText("1:" + (i + 1));
        } else {
            int group = (i / activity.progress);
            int groupStart = activity.progress * group;
            group++;
            holder.textTitle.setText(group + ":" + ((i - groupStart) + 1));
        }

        // Only the last row shows the add button. The other rows set it GONE because recycled
        // holders may still show it from an earlier bind.
        if (itemsList.size() - 1 == i) {
            holder.addPhoto.setVisibility(View.VISIBLE);
            // The selected frame gets the selected colour multiplied over its item image. Every
            // other row gets white, which under MULTIPLY leaves the image unchanged.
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
                // Passes the bind-time position i, then rebinds every row so each one re-reads
                // activity.selectedPosion for its tint.
                activity.clickImage(thumb_image, i);
                notifyDataSetChanged();
            }
        });


    }

    @Override
    public int getItemCount() {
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
