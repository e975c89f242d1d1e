/*
 * Handles an image custom field that holds up to six images. render reads fleet data as a JSON
 * array of image URLs, or as one URL when it is not valid JSON, and shows them in a horizontal
 * list. The add button opens a camera or gallery chooser. After a permission grant,
 * onRequestPermissionsResult starts the camera or gallery, or compresses the picked image.
 * uploadCustomFieldImage adds the image in an UPLOADING state and posts it as multipart. On
 * success it stores the server URL, and on failure it removes the item. Every change to the list
 * rewrites fleet data through updateCustomField, and getStatus reports any upload still in
 * progress.
 */
package com.obvalin.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.adapter.SignupTemplateImageAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SignupTemplateImageView implements CustomField.Listener {

    private final String TAG = SignupTemplateImageView.class.getSimpleName();
	private View view;
    private RelativeLayout rlAddImages;
    private LinearLayout llImages;
    private VerificationActivity activity;
    private RecyclerView rvAddedImages;
    private TextView tvCustomFieldLabel;
    public ImageUtils imageUtils;
    private ArrayList<ImageListItem> imagesList;
    private SignupTemplateImageAdapter customFieldImageAdapter;
    /**
     * Permission request codes that onRequestPermissionsResult switches on to decide what to do
     * after a grant.
     */
    public static final int PERM_CAMERA = 201;
    public static final int PERM_READ_FILE = 202;
    public static final int PERM_OPEN_GALLERY = 203;
    public static final int PERM_SAVE_BITMAP = 204;
    private CustomField customField;

    public SignupTemplateImageView(Context context) {
        activity = (VerificationActivity) context;
        // With a null context no views are inflated, so render needs a non-null context to be
        // valid.
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_signup_template_image, null);
            tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
            rlAddImages = (RelativeLayout) view.findViewById(R.id.rlAddImages);
            llImages = (LinearLayout) view.findViewById(R.id.llImages);
            rvAddedImages = (RecyclerView) view.findViewById(R.id.rvImages);
            rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            imagesList = new ArrayList<>();
            imageUtils = new ImageUtils(activity);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores this field's index in the activity's signup template list before the
                    // chooser opens. indexOf returns -1 if the field is not in that list.
                    activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                    Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                    // The same values 512 and 513 are set again as the camera and gallery request
                    // codes after a permission grant.
                    imageUtils.showImageChooser(512, 513);
                }
            };
            Utils.setOnClickListener(onClickListener, rlAddImages);
        }
    }

    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        String label = Utils.assign(this.customField.getDisplayName(), "Custom Field");
        String fleet_data = Utils.assign(customField.getFleet_data());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);
        if (this.customField.isMandatory()) {
            String message = "*";
            int start = builder.length();
            builder.append(message);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCustomFieldLabel.setText(builder);
        // Load reference images if exists.
        ArrayList<String> imagesUrlList;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // Fleet data that is not JSON, such as a bare URL, makes Gson throw. The catch then
            // treats the raw string as a single URL. Empty fleet data parses to null, so no images
            // are added.
            imagesUrlList = gson.fromJson(fleet_data, type);
        } catch (Exception e) {
            imagesUrlList = new ArrayList<>();
            imagesUrlList.add(fleet_data);
        }
        Log.e(TAG, "fleet_data: " + fleet_data);
        //Initializing ArrayList.
        imagesList = new ArrayList<>();
        //Adding loaded images into ArrayList.
        if (imagesUrlList != null) {
            for (String imageUrl : imagesUrlList) {
                //Creating CustomFieldImage object.
                ImageListItem customFieldImage = new ImageListItem(imageUrl);
                //Saving image url from loaded data.
                customFieldImage.setServerUrl(imageUrl);
                //Event for downloading.
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                //Adding object into ArrayList.
                imagesList.add(customFieldImage);
            }
        }
        //Getting count of loaded images.
        int size = imagesList.size();
        // The adapter is created only when there are saved images. Otherwise it stays null until
        // the first upload creates it.
        if (size > 0) {
            //Adding images into horizontal scrollable layout.
            llImages.setVisibility(View.VISIBLE);
            rvAddedImages.setAdapter(customFieldImageAdapter = new SignupTemplateImageAdapter(activity, imagesList, this.customField));
        }
        checkForImageUpload();

        // This runs after checkForImageUpload, so read-only fields hide the add button even when
        // fewer than six images exist.
        if(customField.isReadOnly()){
            rlAddImages.setVisibility(View.GONE);
        }

        return view;
    }

    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
        // Only the first grant result is checked. A denial shows a snackbar for every request
        // code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PERM_CAMERA:
                    imageUtils.setCameraRequestCode(512);
                    imageUtils.startCamera();
                    break;
                case PERM_OPEN_GALLERY:
                    imageUtils.setGalleryRequestCode(513);
                    imageUtils.openGallery();
                    break;
                // Both the read-file and save-bitmap grants lead to compressing the picked image
                // and uploading it.
                case PERM_READ_FILE:
                    compressAndSaveImageBitmap();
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
	 * Adds the picked image to the list and uploads it to the server.
	 * @param imageUrl local path of the image to be uploaded.
	 * */
	private void uploadCustomFieldImage(String imageUrl) {
        //Creating CustomFieldImage object with image url.
        final ImageListItem customFieldImage = new ImageListItem(imageUrl);
        //Event for uploading.
        customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
        //Adding object into ArrayList.
        imagesList.add(customFieldImage);
        //Displaying uploading image.
        llImages.setVisibility(View.VISIBLE);
        if (customFieldImageAdapter != null) {
            customFieldImageAdapter.notifyDataSetChanged();
            checkForImageUpload();
        } else {
            rvAddedImages.setAdapter(customFieldImageAdapter = new SignupTemplateImageAdapter(activity, imagesList, this.customField));
        }
        // Fleet data is rewritten before the new item's server URL is set. The success callback
        // rewrites it again once the URL is known.
        updateCustomField();
        //Creating my file for uploading.
        File file = new File(customFieldImage.getImageUrl());
        //Creating HashMap<String,RequestBody> for uploading image
        MultipartParams params = new MultipartParams.Builder()
                .addFile("ref_image", file)
                .build();
        //Executing server request.
        RestClient.getApiInterface(activity).getImageUrl(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // On success the item is marked uploaded, the field no longer needs an update, and
                // fleet data is rebuilt with the server URL.
                UniversalPojo pojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                customFieldImageAdapter.notifyDataSetChanged();
                checkForImageUpload();
                customField.setNeedsUpdate(false);
                //Saving loaded url of image of server.
                customFieldImage.setServerUrl(pojo.getImageUrl());
                //Setting loaded url of image of server into fleet data.
                updateCustomField();
            }

            @Override
            public void failure(APIError error) {
                // On failure the exact item object is removed from the list, the add button is
                // checked again and fleet data is rebuilt without it.
                imagesList.remove(customFieldImage);
                customFieldImageAdapter.notifyDataSetChanged();
                checkForImageUpload();
                updateCustomField();
            }
        });
    }
	
	 /**
     * Hides the add-image button once six images have been added.
     */
    private void checkForImageUpload() {
        // Example: with five images the button stays visible. Adding the sixth hides it, and
        // deleting one shows it again.
        rlAddImages.setVisibility((imagesList.size() >= 6) ? View.GONE : View.VISIBLE);
    }

    public void compressAndSaveImageBitmap() {
        // A null path means the image could not be read, so nothing is added or uploaded.
        final String imageUrl = imageUtils.compressImage();
        Log.e(TAG, "Image Path: " + imageUrl);
        if (imageUrl != null) {
            //Request to upload.
            uploadCustomFieldImage(imageUrl);
        }else{
            Utils.snackBar(activity, "Could not read from source", rlAddImages, 0);
        }
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // Scans the items in order and stops at the first event that is still processing. Example:
        // [SUCCESSFULLY_UPLOADED, UPLOADING] returns UPLOADING. If no item is processing, it
        // returns SUCCESSFULLY_UPLOADED. An empty or null list returns NONE.
        if (imagesList == null)
            return Constants.ActionEvent.NONE;

        if (!imagesList.isEmpty()) {
            Constants.ActionEvent event = null;
            for (ImageListItem customFieldImage : imagesList) {
                if ((event = customFieldImage.getEvent()).isProcessing())
                    break;
            }

            if (event != null && event.isProcessing())
                return event;

            return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
        } else {
            return Constants.ActionEvent.NONE;
        }
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    /**
     * The position indexes imagesList, and the adapter must already exist. Removing the last image
     * sets fleet data to an empty string rather than an empty JSON array.
     */
    public void deleteImage(int position) {
        imagesList.remove(position);
        customFieldImageAdapter.notifyDataSetChanged();
        checkForImageUpload();
        if (imagesList.size() <= 0) {
            //Hiding displayed image layout in case all images have been removed.
            llImages.setVisibility(View.GONE);
            //Clearing fleet data.
            this.customField.setFleet_data("");
        } else {
            //Setting loaded url of image of server into fleet data.
            updateCustomField();
        }
    }

    /**
     * Fleet data becomes a JSON array of server URLs in display order. An item whose server URL is
     * not set yet contributes that missing value as-is.
     */
    public void updateCustomField() {
        ArrayList<String> imageUrlList = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            imageUrlList.add(cFImage.getServerUrl());
        }
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        String fleetData = gson.toJson(imageUrlList, type);
        this.customField.setFleet_data(fleetData);
    }
}
