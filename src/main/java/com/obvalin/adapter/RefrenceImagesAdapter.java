/*
 * Shows a list of image URLs as circle-cropped thumbnails loaded with Picasso. Tapping a thumbnail
 * opens AddImagesDialog with the whole list, starting at the tapped image. The constructor reads
 * the display size once to work out a square edge length.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.plugin.CircleTransform;

import java.util.ArrayList;

public class RefrenceImagesAdapter extends RecyclerView.Adapter<RefrenceImagesAdapter.ViewHolder> {

    private final int SQUARE_EDGE;
    private ArrayList<String> imagesList;
    private Context context;
    private Activity activity;


    /**
     * Keeps the caller's list by reference. The activity serves both for the screen metrics and
     * for Picasso and the dialog.
     */
    public RefrenceImagesAdapter(Activity activity, @NonNull ArrayList<String> imagesList) {
        this.imagesList = imagesList;
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half the display width in pixels, so a 1080-pixel-wide screen gives 540.
        SQUARE_EDGE = dm.widthPixels / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View taskItem = LayoutInflater.from(context)
                .inflate(R.layout.refrence_image_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        String URL = imagesList.get(position);
        // Shows the placeholder while the URL loads, then draws the image through CircleTransform
        // into the thumbnail.
        Picasso.with(activity)
                .load(URL)
                .transform(new CircleTransform())
                .placeholder(R.mipmap.image_placeholder)
                .into(viewHolder.imgSnapshot);
        // A new listener is set on each bind and keeps the position it was bound with.
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewImages(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;

        public ViewHolder(View itemView) {
            super(itemView);

            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);

        }
    }


    /**
     * Opens the dialog titled "Images" with the full list and the tapped index as its starting
     * position.
     */
    private void viewImages(int position) {
        new AddImagesDialog.Builder(activity)
                .images(imagesList)
                .title("Images").position(position)
                .build()
                .show();
    }


}
