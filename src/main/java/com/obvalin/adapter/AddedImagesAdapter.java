/*
 * Shows a task's attached images as a RecyclerView row of rounded thumbnails, each with an upload
 * spinner and, while the task is still open, a delete button. Tapping a thumbnail opens
 * AddImagesDialog over all images, starting at the tapped one. Tapping delete runs
 * checkDeleteStatus, which asks for confirmation with OptionsDialog and then calls deleteImage.
 * deleteImage removes the item from imagesList and its "image_added" entry from the current task's
 * history. It then either records the deletion through RealmOperations when caching is required,
 * or posts it to the server and marks the item with the outcome.
 */
package com.obvalin.adapter;

import android.os.Bundle;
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
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.AddImageItem;
import com.obvalin.model.TaskHistory;
import com.obvalin.plugin.RoundedCornerTransform;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class AddedImagesAdapter extends RecyclerView.Adapter<AddedImagesAdapter.ViewHolder> {
    TaskDetailsActivity taskDetailsActivity;
    /**
     * This is the list object the activity passed in, not a copy, so removals made by deleteImage
     * also change the caller's list.
     */
    private ArrayList<AddImageItem> imagesList;
    private TaskDetailsActivity activity;

    public AddedImagesAdapter(TaskDetailsActivity activity, ArrayList<AddImageItem> imagesList) {
        this.imagesList = imagesList;
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View taskItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_scroll_image_item, parent, false);
        taskDetailsActivity = (TaskDetailsActivity) parent.getContext();
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final AddImageItem addImageItem = imagesList.get(position);
        String image = addImageItem.getImage();

        // The spinner is shown only while the item's event is UPLOADING; every other event hides
        // it.
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        if (image.startsWith("https://") || addImageItem.getImage().startsWith("http://")) {
            Picasso.with(activity).load(image).transform(new RoundedCornerTransform()).placeholder(R.mipmap.image_placeholder).into(viewHolder.imgSnapshot);
        } else {
            Picasso.with(activity).load(new File(image)).transform(new RoundedCornerTransform()).placeholder(R.mipmap.image_placeholder).into(viewHolder.imgSnapshot);
        }
        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time tells the dialog which image to open first.
                viewImages(position);
            }
        });

        // Only a task that is not completed gets a delete handler and has its delete button made
        // visible.
        if (!activity.getCurrentTask().isCompleted()) {
            viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkDeleteStatus(position);
                }
            });
            viewHolder.rlDeleteImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refuses to delete while any image in the list is busy, and shows that image's event message
     * instead. For example, a message "Uploading..." has its "..." removed and becomes "Please
     * wait: Uploading is in progress...". Otherwise it asks for confirmation.
     */
    public void checkDeleteStatus(final int position) {
        try {
            final AddImageItem addImageItem = imagesList.get(position);
            // Deleting is blocked while any image is still busy or has no server id yet
            for (AddImageItem addImageItem1 : imagesList) {
                if (!addImageItem1.getEvent().isIdle() || addImageItem1.getId().equalsIgnoreCase("")) {
                    String message = addImageItem1.getEvent().getMessage().replace("...", "");
                    message = "Please wait: " + message + " is in progress...";
                    Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
                    return;
                }
            }

            // The switch has only a default branch, so every event of the chosen item leads to the
            // confirmation dialog.
            switch (addImageItem.getEvent()) {
                default:
                    new OptionsDialog.Builder(activity).message(R.string.delete_this_image_text).listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // The item is marked DELETING before deleteImage removes it from the
                            // list.
                            addImageItem.setEvent(Constants.ActionEvent.DELETING);
                            deleteImage(position);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {

                        }
                    }).build().show();

                    break;

            }

        } catch (Exception ex) {
            // Any exception here, such as a position that is no longer in the list, shows a wait
            // message and asks the activity to rebuild its images through setImages.
            ex.printStackTrace();
            Utils.snackBar(activity, "Please wait while image is uploading...", activity.getWindow().getDecorView(), 2);
            activity.setImages();
        }
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar, rlDeleteImage;

        public ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            rlDeleteImage = (RelativeLayout) snapshotView.findViewById(R.id.rlDeleteImage);
        }
    }

    /**
     * Both lists are filled in the same order, so index i of the URL list and index i of the
     * caption list describe the same image, and position picks the first image shown.
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<>();
        ArrayList<String> imageListCaption = new ArrayList<>();

        for (AddImageItem addImageItem : imagesList) {
            imageListUrl.add(addImageItem.getImage());
            imageListCaption.add(addImageItem.getCaption());

        }
        new AddImagesDialog.Builder(activity).images(imageListUrl).caption(imageListCaption).title("Images").position(position).build().show();

    }

    /**
     * Removes the item first, then removes only the first history entry of type "image_added" with
     * the same id, because the break stops the loop after one match. After that it either stores
     * the change locally or sends it to the server.
     */
    private void deleteImage(int position) {

        try {
            final AddImageItem imageItem = imagesList.get(position);
            imagesList.remove(position);

            ArrayList<TaskHistory> history = activity.getCurrentTask().getTask_history();
            for (int i = 0; i < history.size(); i++) {
                TaskHistory historyItem = history.get(i);
                if (historyItem.getType().equals("image_added") && historyItem.getId().equals(imageItem.getId())) {
                    history.remove(i);
                    break;
                }
            }

            String id = Utils.assign(imageItem.getId());
            if (AppManager.getInstance().isCachingRequired(activity)) {
                // In caching mode, the task with its trimmed history is saved to Realm and a local
                // "image_deleted" record is written in place of a network call.
                RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                RealmOperations.deleteImage(activity, imageItem.getImage(), "", "image_deleted", activity.getCurrentTask().getJob_id(), id);
            } else {
                // In online mode, the activity is told about the deletion before the request is
                // posted with the access token, job id, image id and current location.
                activity.itemAdded("image_deleted");
                final CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity)).add("type", "image_deleted").add("job_id", activity.getCurrentTask().getJob_id())
                        .add("id", id).add("lat", LocationUtils.getLATITUDE(activity)).add("lng", LocationUtils.getLONGITUDE(activity)).build();
                RestClient.getApiInterface(activity).deleteTaskDetail(commonParams.getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                            @Override
                            public void success(CommonResponse commonResponse) {
                                // The item is already out of imagesList at this point, so both
                                // outcomes are stored only on the removed object.
                                imageItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_DELETED);
                            }

                            @Override
                            public void failure(APIError error) {
                                imageItem.setEvent(Constants.ActionEvent.FAILED_TO_DELETE);
                            }
                        });
            }
        } catch (Exception ex) {
            // Unlike checkDeleteStatus, this handler does not call setImages, so the list keeps
            // whatever state it had when the exception occurred.
            ex.printStackTrace();
            Utils.snackBar(activity, "Please wait while image is uploading...", activity.getWindow().getDecorView(), 2);
        }
    }

}
