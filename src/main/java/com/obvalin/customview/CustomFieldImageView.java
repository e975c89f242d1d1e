/*
 * Builds and manages an image-type custom field on the task details screen: a label, a required
 * marker, an add button and a horizontal list of images. render parses the field's fleet_data into
 * image items with captions and hands them to an adapter. New images flow from the image chooser
 * through compressAndSaveImageBitmap into uploadCustomFieldImage, which either queues them in
 * Realm when caching is required or posts them as a multipart request; deleteImage mirrors this
 * for removal. After each change updateCustomField writes the list's URLs back into fleet_data,
 * and getStatus reports whether any image is still processing. render must run before the click,
 * upload and delete paths, which all use customField.
 */
package com.obvalin.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.adapter.CustomFieldImageAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants.ActionEvent;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.Caption;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Font;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class CustomFieldImageView implements CustomField.Listener {

    /**
     * Request codes that onRequestPermissionsResult switches on to resume the action that needed
     * the permission.
     */
    public static final int PERM_CAMERA = 201;
    public static final int PERM_READ_FILE = 202;
    public static final int PERM_OPEN_GALLERY = 203;
    public static final int PERM_SAVE_BITMAP = 204;
    private final String TAG = CustomFieldImageView.class.getSimpleName();
    public ImageUtils imageUtils;
    /**
     * Shared by render, the upload and delete paths, getStatus and updateCustomField; its order is
     * the order of URLs written to fleet_data.
     */
    private ArrayList<ImageListItem> imagesList;
    private TaskDetailsActivity activity;
    private Task task;
    private View v;
    private LinearLayout llImages;
    private TextView tvCustomFieldLabel, tvRequired;
    private RelativeLayout rlAddImages;
    private RecyclerView rvAddedImages;
    private CustomFieldImageAdapter customFieldImageAdapter;
    private CustomField customField;

    /**
     * The context is cast to TaskDetailsActivity, so any other context throws; the null check only
     * covers a null context. The task is read once here and reused by every later call.
     */
    public CustomFieldImageView(Context context) {
        activity = (TaskDetailsActivity) context;
        if (activity == null) {
            return;
        }
        task = activity.getCurrentTask();
        LayoutInflater vi = (LayoutInflater) this.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the caller decides where the returned view is attached.
        v = vi.inflate(R.layout.layout_custom_field_image, null);
        tvCustomFieldLabel = (TextView) v.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = (TextView) v.findViewById(R.id.tvRequired);
        rlAddImages = (RelativeLayout) v.findViewById(R.id.rlAddImages);
        llImages = (LinearLayout) v.findViewById(R.id.llImages);
        rvAddedImages = (RecyclerView) v.findViewById(R.id.rvImages);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imagesList = new ArrayList<>();
        imageUtils = new ImageUtils(activity);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the activity which custom field the chooser result belongs to; indexOf
                // gives -1 when this field is not in the task's list.
                activity.setCustomFieldPosition(task.getFields().getCustom_field().indexOf(customField));
                Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                // request codes for the camera and gallery results
                imageUtils.showImageChooser(512, 513);
            }
        };
        Utils.setOnClickListener(onClickListener, rlAddImages);
        Font.bind(activity, 0, tvCustomFieldLabel, tvRequired);
    }

    /**
     * Fills the same inflated view from the field and returns it, and registers this object as the
     * field's listener.
     */
    public View render(CustomField customField) {
        this.customField = customField;
        customField.setListener(this);
        String label = Utils.assign(customField.getDisplayName(), "Custom Field");
        String fleetData = Utils.assign(customField.getFleet_data());
        // The required marker shows only while the task is in progress, the field is mandatory and
        // it holds no data yet.
        tvRequired.setVisibility(task.isInProgress() && customField.isMandatory() && fleetData.isEmpty() ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(label);
        ArrayList<String> imagesUrlList;
        try {
            // A JSON array such as ["a.jpg","b.jpg"] yields two items. Text that is not a JSON
            // array throws and is kept as one URL by the catch. An empty string makes Gson return
            // null, which the null check below turns into no items.
            imagesUrlList = new Gson().fromJson(fleetData, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            imagesUrlList = new ArrayList<>();
            imagesUrlList.add(fleetData);
        }
        Log.e(TAG, "fleet_data: " + fleetData);
        imagesList = new ArrayList<>();
        if (imagesUrlList != null) {
            for (String imageUrl : imagesUrlList) {
                ImageListItem customFieldImage = new ImageListItem(imageUrl);
                // Every item read from stored data starts in the LOADING state.
                customFieldImage.setEvent(ActionEvent.LOADING);
                if (customField.getCaption() != null) {
                    for (Caption caption : customField.getCaption()) {
                        // Captions are matched by exact URL equality, and the first match wins.
                        if (caption.getImage_url().equals(imageUrl)) {
                            customFieldImage.setCaption(caption.getCaption_data());
                            break;
                        }
                    }
                }
                imagesList.add(customFieldImage);
            }
        }
        // Hides the add button for tasks that cannot be edited; render never shows it again.
        if (!task.isEditable()) {
            rlAddImages.setVisibility(View.GONE);
        }
        int size = imagesList.size();
        // The adapter is only built when there is something to show; otherwise
        // uploadCustomFieldImage builds it for the first new image.
        if (size > 0) {
            llImages.setVisibility(View.VISIBLE);
            customFieldImageAdapter = new CustomFieldImageAdapter(activity, imagesList, customField);
            rvAddedImages.setAdapter(customFieldImageAdapter);
        }
        return v;
    }

    /**
     * Only the first grant result is checked. Both file-read and save-bitmap grants lead to
     * compressing the picked image, unknown codes are ignored, and a denial or empty result shows
     * a snackbar.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERM_CAMERA:
                    imageUtils.startCamera();
                    break;

                case PERM_READ_FILE:
                    compressAndSaveImageBitmap();
                    break;

                case PERM_OPEN_GALLERY:
                    imageUtils.openGallery();
                    break;

                case PERM_SAVE_BITMAP:
                    compressAndSaveImageBitmap();
                    break;
            }
        } else {
            Utils.snackBar(activity, activity.getString(R.string.permission_was_not_granted_text), rlAddImages, 0);
        }
    }

    /**
     * The item is added as UPLOADING and fleet_data is rebuilt before any request, so the local
     * path is in fleet_data straight away.
     */
    public void uploadCustomFieldImage(String imageUrl, final String caption) {
        final ImageListItem customFieldImage = new ImageListItem(imageUrl);
        customFieldImage.setEvent(ActionEvent.UPLOADING);
        customFieldImage.setCaption(caption);
        imagesList.add(customFieldImage);
        llImages.setVisibility(View.VISIBLE);
        if (customFieldImageAdapter != null) {
            customFieldImageAdapter.notifyDataSetChanged();
        } else {
            customFieldImageAdapter = new CustomFieldImageAdapter(activity, imagesList, customField);
            rvAddedImages.setAdapter(customFieldImageAdapter);
        }
        updateCustomField();

        final String imageUrl1 = customFieldImage.getImageUrl();
        // In caching mode the image counts as uploaded at once: the task is saved and the image is
        // queued in Realm with its field label, job id and caption.
        if (AppManager.getInstance().isCachingRequired(activity)) {
            customFieldImage.setEvent(ActionEvent.SUCCESSFULLY_UPLOADED);
            customFieldImageAdapter.notifyDataSetChanged();
            customField.setNeedsUpdate(false);
            RealmOperations.updateRealmDatabase(activity, task);
            RealmOperations.insertImage(activity, customField.getLabel(), "", task.getJob_id(), imageUrl1, "", caption);
        } else {
            // The file goes up with the field label, job id, caption and the current location.
            MultipartParams multipartParams = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("job_id", task.getJob_id())
                    .addFile("custom_image", new File(imageUrl1))
                    .add("caption", caption)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity)).build();
            RestClient.getApiInterface(activity).updateCustomFields(multipartParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    customFieldImage.setEvent(ActionEvent.SUCCESSFULLY_UPLOADED);
                    customFieldImageAdapter.notifyDataSetChanged();
                    customField.setNeedsUpdate(false);
                    customFieldImage.setServerUrl(commonResponse.getData());
                    int index = imagesList.indexOf(customFieldImage);
                    if (index >= 0) {
                        imagesList.set(index, customFieldImage);
                    }
                    updateCustomField();
                    RealmOperations.updateTaskIfExist(activity, task);
                    tvRequired.setVisibility(View.GONE);
                }

                @Override
                public void failure(APIError error) {
                    if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                        customFieldImage.setEvent(ActionEvent.SUCCESSFULLY_UPLOADED);
                        customFieldImageAdapter.notifyDataSetChanged();
                        customField.setNeedsUpdate(false);
                        RealmOperations.updateRealmDatabase(activity, task);
                        RealmOperations.insertImage(activity, customField.getLabel(), "", task.getJob_id(), imageUrl1, "", caption);
                    } else {
                        imagesList.remove(customFieldImage);
                        customFieldImageAdapter.notifyDataSetChanged();
                        updateCustomField();
                    }
                }
            });
        }
    }

    /**
     * A null path from compression shows a snackbar. When the task uses image captions the caption
     * screen is opened with request code 542 instead of uploading now; otherwise the image is
     * uploaded with an empty caption.
     */
    public void compressAndSaveImageBitmap() {
        String imagePath = imageUtils.compressImage();
        Log.e(TAG, "Image Path: " + imagePath);
        if (imagePath == null) {
            Utils.snackBar(activity, "Could not read from source", rlAddImages, 0);
        } else {
            if (task.hasImagesCaption()) {
                activity.openAddCaptionsActivity(imagePath, 542);
            } else {
                uploadCustomFieldImage(imagePath, "");
            }
        }
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public ActionEvent getStatus() {
        if (imagesList == null) {
            return ActionEvent.NONE;
        } else if (imagesList.isEmpty()) {
            return ActionEvent.NONE;
        } else {
            ActionEvent actionEvent = null;
            for (ImageListItem customFieldImage : imagesList) {
                actionEvent = customFieldImage.getEvent();
                if (actionEvent.isProcessing()) {
                    break;
                }
            }
            return actionEvent != null && actionEvent.isProcessing() ? actionEvent : ActionEvent.SUCCESSFULLY_UPLOADED;
        }
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    public void deleteImage(int pos) {
        final String imageUrl = imagesList.get(pos).getImageUrl();
        String serverUrl = imageUrl;
        if (!(serverUrl.startsWith("https://") || serverUrl.startsWith("http://"))) {
            serverUrl = imagesList.get(pos).getServerUrl();
        }
        // The item leaves the list and the screen before any request is made.
        imagesList.remove(pos);
        customFieldImageAdapter.notifyDataSetChanged();
        // When the last image goes, the list is hidden and the required marker depends only on
        // whether the field is mandatory.
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            tvRequired.setVisibility(customField.isMandatory() ? View.VISIBLE : View.GONE);
        }
        if (AppManager.getInstance().isCachingRequired(activity)) {
            if (imagesList.size() > 0) {
                updateCustomField();
            } else {
                // An empty list is stored as an empty string rather than "[]"; render reads it
                // back as no images.
                customField.setFleet_data("");
            }
            RealmOperations.updateRealmDatabase(activity, task);
            // In caching mode the deletion is recorded in Realm with status "delete" so it can be
            // sent later.
            RealmOperations.deleteImage(activity, imageUrl, Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), imageUrl);
        } else {
            // The server is told which image to drop through data, along with status "delete", the
            // field label, job id and location.
            MultipartParams multipartParams = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", customField.getLabel())
                    .add("data", serverUrl)
                    .add("job_id", task.getJob_id())
                    .add("status", "delete")
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity)).build();
            RestClient.getApiInterface(activity).updateCustomFields(multipartParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // On success fleet_data is rebuilt from what remains and the task is saved if
                    // it already exists locally.
                    if (imagesList.size() > 0) {
                        updateCustomField();
                    } else {
                        customField.setFleet_data("");
                    }
                    RealmOperations.updateTaskIfExist(activity, task);
                }

                @Override
                public void failure(APIError error) {
                    // A status code that calls for caching is handled like offline mode, recording
                    // the deletion in Realm.
                    if (AppManager.getInstance().isCachingRequired(activity, error.getStatusCode())) {
                        if (imagesList.size() > 0) {
                            updateCustomField();
                        } else {
                            customField.setFleet_data("");
                        }
                        RealmOperations.updateRealmDatabase(activity, task);
                        RealmOperations.deleteImage(activity, imageUrl, Utils.assign(customField.getLabel()), "delete", Utils.assign(task.getJob_id()), imageUrl);
                    }
                }
            });
        }
    }

    /**
     * Serialises the URLs of imagesList in order into a JSON array, so two items "a" and "b" give
     * ["a","b"]; an empty list gives "[]".
     */
    public void updateCustomField() {
        ArrayList<String> images = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            images.add(cFImage.getImageUrl());
        }
        String fleetData = new Gson().toJson(images, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleet_data(fleetData);
    }
}
