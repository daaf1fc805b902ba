/*
 * Binds a list of VideoData projects to grid cells, each showing a thumbnail loaded from a file
 * path, a camera or video type icon and the project title. A tap on the thumbnail or a long press
 * on the title goes back to the hosting GalleryActivity through clickImage or getPopup, carrying
 * that cell's VideoData.
 */
package com.lannebex.stopmotion.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannebex.stopmotion.GalleryActivity;
import com.lannebex.stopmotion.R;
import com.lannebex.stopmotion.model.VideoData;

import java.util.ArrayList;

public class GridRowAdapter extends RecyclerView.Adapter<GridRowAdapter.SingleItemRowHolder> {

    private ArrayList<VideoData> itemsList;
    public int selected = 1;
    GalleryActivity activity;

    /**
     * The context must be the GalleryActivity itself, or the cast throws ClassCastException. It is
     * kept for the click callbacks.
     */
    public GridRowAdapter(Context context, ArrayList<VideoData> itemsList) {
        this.itemsList = itemsList;
        activity = (GalleryActivity) context;

    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the RecyclerView does not apply the row root's layout
        // parameters.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_row, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        final VideoData requestData = itemsList.get(i);
        final String thumb_image = requestData.getThumb();
        // Only an "image" type shows the camera icon. Any other type, or none, shows the video
        // icon, since such a project opens in the video screen.
        try {
            if ("image".equalsIgnoreCase(requestData.getType())) {
                holder.imageType.setImageResource(R.drawable.ic_crop_camera);
            } else {
                holder.imageType.setImageResource(R.drawable.video_crop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress bar is hidden only after the drawable is set; if that step throws, the bar
        // stays visible in this cell.
        try {
            Drawable image = Drawable.createFromPath(thumb_image);
            holder.imageview.setImageDrawable(image);
            holder.progersBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty title clears the text from the recycled holder. A null title throws here.
        if (!requestData.getProject_title().equalsIgnoreCase("")) {
            holder.textTitle.setText(requestData.getProject_title());
        } else {
            holder.textTitle.setText("");
        }

        holder.textTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                activity.getPopup(requestData);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.clickImage(requestData);

            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * Caches the cell's views, looked up once per inflated view, so binding avoids repeated
     * findViewById calls.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        ImageView imageview,imageType;

        ProgressBar progersBar;


        TextView textTitle;

        public SingleItemRowHolder(View view) {
            super(view);
            this.imageview = (ImageView) view.findViewById(R.id.image);
            this.progersBar = (ProgressBar) view.findViewById(R.id.progersBar);
            this.textTitle = (TextView) view.findViewById(R.id.titleText);
            imageType=(ImageView)view.findViewById(R.id.imageType);


        }

    }

}
