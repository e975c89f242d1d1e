/*
 * Shows the images of one custom field inside TaskDetailsActivity as a strip of rounded
 * thumbnails. Tapping a thumbnail opens all of the field's images in AddImagesDialog at the tapped
 * position. While the task is not completed, a delete button asks for confirmation and then passes
 * the position to the activity's deleteCustomFieldImage. Each item's event drives both the
 * progress overlay and whether deletion is allowed.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.plugin.RoundedCornerTransform;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class CustomFieldImageAdapter extends RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder> {


    private ArrayList<ImageListItem> imagesList;
    private TaskDetailsActivity activity;
    private final CustomField customField;
    private Task task;

    public CustomFieldImageAdapter(TaskDetailsActivity activity, @NonNull ArrayList<ImageListItem> imagesList, CustomField customField) {
        this.imagesList = imagesList;
        this.activity = activity;
        // The current task is fetched once here and reused for the completion check and for
        // finding the field's index on delete.
        this.task = this.activity.getCurrentTask();
        this.customField = customField;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_image_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ImageListItem addImageItem = imagesList.get(position);
        final String image = addImageItem.getImageUrl();

        // The progress overlay shows only while this item is UPLOADING; any other state hides it.
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent()== Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        if (!(image.startsWith("https://") || (image.startsWith("http://")))) {

            Picasso.with(activity).load(new File(image))
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder)
                    .into(viewHolder.imgSnapshot);

        } else {
            Picasso.with(activity)
                    .load(image)
                    .transform(new RoundedCornerTransform())
                    .placeholder(R.mipmap.image_placeholder)
                    .into(viewHolder.imgSnapshot);
        }

        // The position is captured at bind time, so the dialog opens at the index this row held
        // when it was bound.
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewImages(position);
            }
        });

        // The delete control is only wired up and made visible while the task is not completed.
        if (!task.isCompleted()) {

            viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDeleteStatus(position);
                }
            });
            viewHolder.rlDeleteImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private RelativeLayout rlDeleteImage;

        public ViewHolder(View itemView) {
            super(itemView);
            this.snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            rlDeleteImage = (RelativeLayout) snapshotView.findViewById(R.id.rlDeleteImage);
        }
    }

    /**
     * Builds parallel URL and caption lists in adapter order, so the position passed to the dialog
     * points to the same image in both lists.
     */
    private void viewImages(int position) {

        ArrayList<String> imageListUrl = new ArrayList<>();
        ArrayList<String>  imageListCaption = new ArrayList<>();

        for(ImageListItem imageListItem:imagesList) {
            imageListUrl.add(imageListItem.getImageUrl());
            imageListCaption.add(imageListItem.getCaption());
        }

        new AddImagesDialog.Builder(activity)
                .images(imageListUrl)
                .caption(imageListCaption)
                .title("Images")
                .position(position)
                .build()
                .show();
    }

    /**
     * Deletion is refused with a snackbar while the item's event is not idle. The event message
     * loses its "..." and is wrapped, so "X..." becomes "Please wait: X is in progress...". An
     * idle item gets a confirmation dialog instead.
     */
    public void checkDeleteStatus(final int position) {
        ImageListItem addImageItem = imagesList.get(position);

        if (!addImageItem.getEvent().isIdle()) {
            String message = addImageItem.getEvent().getMessage()
                    .replace("...", "");
            message = "Please wait: " + message + " is in progress...";

            Utils.snackBar(activity, message
                    , activity.getWindow().getDecorView(), 2);
        } else {

            addImageItem.getEvent().ordinal();
            new OptionsDialog.Builder(activity)
                    .message(R.string.delete_this_image_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // The activity first gets the field's index in the task's field list,
                            // then the image position is deleted. indexOf compares with equals and
                            // returns -1 if the field is absent.
                            activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                            activity.deleteCustomFieldImage(position);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {

                        }
                    }).build()
                    .show();
        }
    }
}
