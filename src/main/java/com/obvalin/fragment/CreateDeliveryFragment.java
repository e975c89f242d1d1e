/*
 * Lets a driver pick a vendor and create a delivery order for it, collecting an optional receipt
 * photo, a delivery count and vendor-defined custom field values on the way. The vendor list is
 * either restored from a saved DeliverySavedModel or fetched from the server, and tapping submit
 * starts a chain: setOpration, then the camera and compressAndSaveImageBitmap, then
 * deliveryCountDialog, then nextOperation stepping through showCustomFieldPopup once per custom
 * field, and finally createOrder. The steps share the selected vendor's state in fields (vendorId,
 * maxCount, hasImageRequired, listArray, totalCustomFields) plus the counters position and
 * deliveryCount. The saved model is written before the camera opens and cleared once the order
 * succeeds.
 */
package com.obvalin.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvalin.R;
import com.obvalin.adapter.VendorAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.customview.CustomFieldEditTextView;
import com.obvalin.databinding.FragmentCreateDeliveryBinding;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.CreateTask.CustomVendorModel;
import com.obvalin.model.CreateTask.Data;
import com.obvalin.model.CreateTask.VendorListArray;
import com.obvalin.model.DeliverySavedModel;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class CreateDeliveryFragment extends BaseActivity implements VendorAdapter.VendorSelection, View.OnClickListener {
    private static final String TAG = CreateDeliveryFragment.class.getSimpleName();
    /**
     * Path of the compressed receipt image; cleared by selectImage, set by
     * compressAndSaveImageBitmap and read by createOrder only when hasImageRequired is true.
     */
    public String imagePath;
    private FragmentCreateDeliveryBinding fragmentBinding;
    private VendorAdapter vendorAdapter;
    private AppManager appManager;
    private ArrayList<VendorListArray> arrayList;
    /**
     * Stays false until setUI runs or the vendor request fails; until then the submit button shows
     * a please-wait message instead of starting the chain.
     */
    private boolean isCreateOrderActive;
    private CreateDeliveryFragment taskActivity;
    /**
     * -1 means no vendor is selected yet; the submit handler refuses to continue while it holds
     * this value.
     */
    private int vendorId = -1;
    /**
     * Maximum deliveries allowed by the selected vendor; any value below 2, including the initial
     * -1, skips the delivery count dialog.
     */
    private int maxCount = -1;
    /**
     * Sent as no_of_deliveries; stays 1 unless the count dialog is confirmed with another number.
     */
    private int deliveryCount = 1;
    private ImageUtils imageUtils;
    private boolean hasImageRequired;
    private DeliverySavedModel savedModel;
    private VendorListArray listArray;
    /**
     * 1-based index of the custom field popup last shown, 0 before the first one; nextOperation
     * compares it with totalCustomFields to decide whether to show another popup or submit.
     */
    private int position = 0;
    private int totalCustomFields = 0;
    private LinearLayoutManager layoutManager;
    private String filePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentBinding = DataBindingUtil.setContentView(this, R.layout.fragment_create_delivery);
        // Kept as an explicit activity reference for the toast in compressAndSaveImageBitmap.
        taskActivity = this;
        appManager = AppManager.getInstance();
        initView();

    }


    /**
     * Wires the title bar, starts the loading shimmer, attaches an empty vendor adapter, and then
     * fills the list from saved state or from the server.
     */
    private void initView() {
        fragmentBinding.rlCloseMenu.setOnClickListener(this);
        fragmentBinding.rlTitleBar.setVisibility(View.VISIBLE);
        fragmentBinding.tvLabel.setText(R.string.create_delivery);
         /*initialize shimmer view*/
        fragmentBinding.shimmerViewContainer.setAutoStart(false);
        fragmentBinding.shimmerViewContainer.setDuration(1000);
        fragmentBinding.shimmerViewContainer.setRepeatCount(ValueAnimator.INFINITE);
        fragmentBinding.shimmerViewContainer.setRepeatDelay(0);
        fragmentBinding.shimmerViewContainer.setRepeatMode(ValueAnimator.RESTART);
        fragmentBinding.shimmerViewContainer.setBaseAlpha(0.1f);
        fragmentBinding.shimmerViewContainer.startShimmerAnimation();
        vendorAdapter = new VendorAdapter(null, this);
        layoutManager = new LinearLayoutManager(this);
        fragmentBinding.recyclerView.setLayoutManager(layoutManager);
        fragmentBinding.recyclerView.setAdapter(vendorAdapter);
        // Hidden until setUI has data to show, so the chain cannot start before a vendor list
        // exists.
        fragmentBinding.btnSubmit.setVisibility(View.GONE);
        // A non-null saved model means an earlier run stored its state before opening the camera
        // and no order has succeeded since, so the list and selection are restored without a
        // network call.
        DeliverySavedModel deliverySavedModel = appManager.getSavedDeliveryModel(this);
        if (deliverySavedModel == null) {
            getavailableVendors();
        } else {
            arrayList = deliverySavedModel.arrayList;
            setUI(arrayList, null);
            vendorId = deliverySavedModel.vendorId;
            maxCount = deliverySavedModel.maxCount;
            hasImageRequired = deliverySavedModel.hasImageRequired;
            listArray = deliverySavedModel.listArray;
            // Recomputed because the count is not stored in the saved model; an absent vendor or
            // one without custom fields gives 0.
            totalCustomFields = listArray != null && listArray.hasCustomFields() ? listArray.getCustomVendorModels().size() : 0;
        }

        fragmentBinding.btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only once the list is loaded (or the load has failed) may the chain start, and
                // only with a vendor chosen.
                if (isCreateOrderActive) {
                    if (vendorId == -1) {
                        Utils.snackBar(CreateDeliveryFragment.this, "Please select a merchant", 0);
                    } else
                        setOpration();


                } else {
                    Utils.snackBar(CreateDeliveryFragment.this, getString(R.string.please_wait_text), getWindow().getDecorView().findViewById(android.R.id.content), 2);
                }
            }
        });
    }

    /**
     * Entry point of the step chain. Resets the custom-field counter and the delivery count so a
     * second attempt starts again at the first field.
     */
    private void setOpration() {

        position = 0;
        deliveryCount = 1;
        // The state is saved first because compressAndSaveImageBitmap reads vendorId, maxCount and
        // hasImageRequired back from the saved model after the camera returns.
        if (hasImageRequired) {
            savedModel = new DeliverySavedModel(vendorId, maxCount, hasImageRequired, arrayList, listArray);
            appManager.saveDeliverySavedModel(CreateDeliveryFragment.this, savedModel);
            selectImage();

        } else if (maxCount < 2)
            nextOperation();
        else
            deliveryCountDialog(maxCount);
    }

    /**
     * Requests the vendors near the current location for a bulk-order driver and shows them
     * through setUI; a failure offers a retry dialog (type 0) that calls this method again.
     */
    private void getavailableVendors() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(CreateDeliveryFragment.this))
                .add("latitude", LocationUtils.LATITUDE)
                .add("longitude", LocationUtils.LONGITUDE)
                .add("bulk_order_driver", 1)
                .build();

        RestClient.getApiInterface(this).getVendorsList(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                try {
                    Data listArrays = (Data) commonResponse.toResponseModel(Data.class);
                    arrayList = (ArrayList<VendorListArray>) listArrays.getVendorList();
                    // Clears every selection flag so the adapter starts with nothing highlighted.
                    for (VendorListArray array : arrayList)
                        array.setIsSelected(false);

                    // If there is only one merchant than automatically selecting the first merchant
                    if (arrayList.size() == 1) {
                        arrayList.get(0).setIsSelected(true);
                        vendorId = arrayList.get(0).getVendorId();
                        maxCount = arrayList.get(0).getMaxAllowedDeliveries();
                        hasImageRequired = arrayList.get(0).getReceiptImageEnabled();
                        listArray = arrayList.get(0);
                        totalCustomFields = listArray.hasCustomFields() ? listArray.getCustomVendorModels().size() : 0;
                        // The chain starts automatically only when something must be asked; a
                        // single vendor with maxCount 1, no image and no custom fields still waits
                        // for the submit button.
                        if (hasImageRequired || maxCount >= 2 || totalCustomFields > 0)
                            setOpration();
                    }

                    // The server message is displayed only when the list is empty; otherwise setUI
                    // ignores it.
                    setUI(arrayList, commonResponse.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any parsing problem is shown as an empty list, which brings up the no-data
                    // layout with the default text.
                    setUI(new ArrayList<VendorListArray>(), null);
                }
            }

            @Override
            public void failure(APIError error) {
                // Set here too so that pressing submit after a failed load reports the missing
                // merchant rather than asking the user to wait.
                isCreateOrderActive = true;
                apiFailed(0, error.getMessage(), getString(R.string.retry_text), getString(R.string.cancel_text));

            }
        });
    }

    /**
     * Shows the list and the submit button, hides the shimmer and allows submission; an empty list
     * swaps in the no-data layout, while a null list skips that branch.
     */
    private void setUI(ArrayList<VendorListArray> arrayList, String message) {
        vendorAdapter.setData(arrayList);
        fragmentBinding.btnSubmit.setVisibility(View.VISIBLE);
        fragmentBinding.rlShimmerLayout.setVisibility(View.GONE);
        isCreateOrderActive = true;
        if (arrayList != null && arrayList.size() == 0) {

            fragmentBinding.btnSubmit.setVisibility(View.GONE);
            fragmentBinding.recyclerView.setVisibility(View.GONE);
            fragmentBinding.noDataLayout.setVisibility(View.VISIBLE);
            fragmentBinding.noOrderText.setText(message == null ? "No vendor found" : message);
        }
    }

    /**
     * Serialises the selected vendor's custom field models, which now carry the values entered in
     * the popups, as the templates parameter and posts the order. The image branch sends a
     * multipart request with the photo file; the other sends the same fields with an empty
     * task_image.
     */
    private void createOrder() {
        String templete = "";
        try {
            // templete stays an empty string when the vendor has no custom field list or when
            // serialisation throws.
            if (listArray.getCustomVendorModels() != null)
                templete = new Gson().toJson(listArray.getCustomVendorModels());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (hasImageRequired) {

            MultipartParams params = new MultipartParams.Builder()
                    .addFile("task_image", new File(imagePath))
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("latitude", LocationUtils.LATITUDE)
                    .add("longitude", LocationUtils.LONGITUDE)
                    .add("no_of_deliveries", deliveryCount)
                    .add("vendor_id", vendorId)
                    .add("order_type", listArray.getOrderType())
                    .add("templates", templete)
                    .build();

            RestClient.getApiInterface(this).createDriverOrder(params.getMap()).enqueue(getResponseResolver());
        } else {
            CommonParams params = new CommonParams.Builder()
                    .add("task_image", "")
                    .add("access_token", Dependencies.getAccessToken(CreateDeliveryFragment.this))
                    .add("latitude", LocationUtils.LATITUDE)
                    .add("longitude", LocationUtils.LONGITUDE)
                    .add("no_of_deliveries", deliveryCount)
                    .add("vendor_id", vendorId)
                    .add("order_type", listArray.getOrderType())
                    .add("templates", templete)
                    .build();

            // The raw Map cast lets the same createDriverOrder call accept the plain parameter
            // map.
            RestClient.getApiInterface(this).createDriverOrder((Map) params.getMap()).enqueue(getResponseResolver());
        }
    }

    /**
     * On success shows the server message, clears the saved model so the next launch fetches
     * vendors again, and closes the screen; on failure offers a retry dialog of type 1, which
     * resubmits the order.
     */
    private ResponseResolver getResponseResolver() {
        return new ResponseResolver<CommonResponse>(this, true, false) {

            @Override
            public void success(CommonResponse commonResponse) {
                Toast.makeText(CreateDeliveryFragment.this, "" + commonResponse.getMessage(), Toast.LENGTH_SHORT).show();
                appManager.saveDeliverySavedModel(CreateDeliveryFragment.this, null);
                exit();

            }

            @Override
            public void failure(APIError error) {
                apiFailed(1, error.getMessage(), getString(R.string.retry_text), getString(R.string.cancel_text));
            }
        };
    }

    /**
     * Returns RESULT_OK with an empty extras bundle to the caller before running the exit
     * transition.
     */
    private void exit() {
        Bundle extras = new Bundle();
        Intent data = new Intent();
        data.putExtras(extras);
        setResult(Activity.RESULT_OK, data);
        Transition.exit(this);

    }

    /**
     * Adapter callback for a tapped vendor; it only records the selection and its custom field
     * count, and the chain still waits for submit.
     */
    @Override
    public void selectedVendor(VendorListArray listArray, int vendorId, int maxCount, boolean hasImageRequired) {
        Log.d(TAG, "vendorId = " + vendorId);
        this.vendorId = vendorId;
        this.maxCount = maxCount;
        this.hasImageRequired = hasImageRequired;
        this.listArray = listArray;
        totalCustomFields = listArray.hasCustomFields() ? listArray.getCustomVendorModels().size() : 0;
    }

    /**
     * Shows a retry dialog whose positive button repeats the step that failed: type 0 reloads
     * vendors, type 1 resubmits the order, type 2 asks the delivery count or submits directly
     * depending on maxCount. The negative button does nothing beyond closing the dialog.
     */
    private void apiFailed(int type, String message, String positiveButton, String negativeButton) {
        new OptionsDialog.Builder(CreateDeliveryFragment.this)
                .message(message)
                .positiveButton(positiveButton)
                .negativeButton(negativeButton)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        if (type == 1)
                            createOrder();
                        else if (type == 0)
                            getavailableVendors();
                        else if (type == 2) {
                            if (maxCount < 2)
                                createOrder();
                            else
                                deliveryCountDialog(maxCount);
                        }
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                    }
                })
                .build().show();
    }

    /**
     * Confirmation dialog whose positive button continues the chain after the dialog is shown.
     */
    private void notMerchantSelection(String message, String positiveButton, String negativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateDeliveryFragment.this);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        // getButton returns the button only after show, and replacing its click listener keeps the
        // dialog open until the code here dismisses it.
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (maxCount < 2)
                    nextOperation();
                else
                    deliveryCountDialog(maxCount);
                dialog.dismiss();

            }
        });
    }


    /**
     * Asks how many deliveries to create, capped at maxDeliveries, and on confirmation stores the
     * number in deliveryCount and continues with nextOperation.
     */
    public void deliveryCountDialog(final int maxDeliveries) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.no_of_deliveies));
        builder.setMessage("Max. deliveries : " + maxDeliveries);
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();
        View viewInflated = LayoutInflater.from(this).inflate(R.layout.text_inpu_password, viewGroup, false);
        final EditText input = (EditText) viewInflated.findViewById(R.id.input);
        input.setInputType(InputType.TYPE_NULL);
        // Restricts typed characters to the digits 0 to 9, so signs and separators cannot be
        // entered.
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        input.setSingleLine(true);
        input.setHint(getString(R.string.no_of_deliveies));
        input.setTypeface(Font.getRegular(this));
        builder.setView(viewInflated);
        Utils.showSoftKeyboard(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clamps any value above the maximum, e.g. with a maximum of 5 typing "1" then "2"
                // gives "12", which is replaced by "5"; the replacement triggers this watcher
                // again but "5" is not above 5, so it stops there.
                if (editable.length() > 0) {
                    try {
                        if (Integer.parseInt(editable.toString()) > maxDeliveries) {
                            input.setText("" + maxDeliveries);
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });

        // The label comes from getButtonText, which reads "next" here when the vendor has custom
        // fields still to fill, since position is 0 at this point.
        builder.setPositiveButton(getButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.discard_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftKeyboard(CreateDeliveryFragment.this, input);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Listener replaced after show so an empty entry shows an error and keeps the dialog open
        // instead of closing it.
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editableText = input.getText().toString().trim();
                if (editableText.isEmpty()) {
                    input.setError(getString(R.string.please_add_text_to_proceed_text));
                } else {
                    Utils.hideSoftKeyboard(CreateDeliveryFragment.this, input);
                    deliveryCount = Integer.parseInt(editableText);
                    dialog.dismiss();
                    nextOperation();
                }

            }
        });

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlCloseMenu)
            onBackPressed();

    }

    /**
     * Clears the previous image and opens the camera with request code 514, which onActivityResult
     * routes to compressAndSaveImageBitmap.
     */
    public void selectImage() {
        imagePath = null;
        if (imageUtils == null)
            imageUtils = new ImageUtils(this);
        imageUtils.openCamera(514);
    }

    /**
     * Continues the image step after a permission prompt: codes 2 and 4 start the camera or the
     * gallery, codes 3 and 5 go straight to compression. Empty results or a denial only show a
     * snackbar, leaving the chain stopped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult" + requestCode);
        if (imageUtils == null)
            imageUtils = new ImageUtils(this);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 2:
                    imageUtils.startCamera();
                    break;
                case 3:
                    compressAndSaveImageBitmap();
                    break;
                case 4:
                    imageUtils.openGallery();
                    break;
                case 5:
                    compressAndSaveImageBitmap();
                    break;
            }
        } else {
            Utils.snackBar(this, getString(R.string.permission_was_not_granted_text), getWindow().getDecorView().findViewById(android.R.id.content), 2);
        }
    }


    /**
     * Compresses the captured image, restores the vendor state saved by setOpration, and then
     * picks the next step the same way setOpration does for vendors without an image. A null
     * result or any exception shows a snackbar and the chain stops there.
     */
    public void compressAndSaveImageBitmap() {
        try {
            if (imageUtils == null) {
                imageUtils = new ImageUtils(this);
            }
            String image = imageUtils.compressImage();
            if (image == null) {
                Utils.snackBar(CreateDeliveryFragment.this, "Could not read from source", getWindow().getDecorView().findViewById(android.R.id.content), 0);
            } else {
                imagePath = image;
                DeliverySavedModel deliverySavedModel = AppManager.getInstance().getSavedDeliveryModel(this);
                // Without a saved model the values already held in the fields are used as they
                // are.
                if (deliverySavedModel != null) {
                    vendorId = deliverySavedModel.vendorId;
                    maxCount = deliverySavedModel.maxCount;
                    hasImageRequired = deliverySavedModel.hasImageRequired;
                }
                Toast.makeText(taskActivity, "Image selected sucessfully", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "imagePath = " + imagePath);
                Log.d(TAG, "vendorID = " + vendorId);
                Log.d(TAG, "maxCount = " + maxCount);
                Log.d(TAG, "hasImageRequired = " + hasImageRequired);
                if (maxCount < 2)
                    nextOperation();
                else
                    deliveryCountDialog(maxCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(CreateDeliveryFragment.this, "Could not read from source", getWindow().getDecorView().findViewById(android.R.id.content), 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e(TAG, "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 514:
                    compressAndSaveImageBitmap();
                    break;
                case 515:
                    try {
                        Uri uri = intent.getData();
                        if (imageUtils == null)
                            imageUtils = new ImageUtils(this);
                        imageUtils.copyFileFromUri(uri);
                        compressAndSaveImageBitmap();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Utils.snackBar(this, "Problem in fetching image...", 0);
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case 527:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {

                    }
                    break;
            }
        }
    }

    /**
     * Posts the next step with a 300 ms delay on this thread's looper. While position is below
     * totalCustomFields it advances and shows the next popup, and once they are equal it submits;
     * e.g. with 2 fields the calls show popup 1, popup 2, and then createOrder.
     */
    private void nextOperation() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position == totalCustomFields) {
                        createOrder();
                    } else {
                        position++;
                        showCustomFieldPopup(position);
                    }
                }
            }, 300);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Evaluated when a dialog is built; for a field popup position has already been advanced, so
     * with 2 fields popup 1 reads "next" and popup 2 reads "submit".
     */
    private String getButtonText() {
        String text = "submit";
        if (position < totalCustomFields) {
            text = "next";
        }
        return text;
    }

    /**
     * pos is the 1-based position and place the 0-based index into the vendor's custom field list.
     */
    private void showCustomFieldPopup(final int pos) {
        final int place = pos - 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String label = Utils.assign(listArray.getCustomVendorModels().get(place).getDisplay_name(), "Custom Field");
        builder.setTitle(label);
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();
        View viewInflated = LayoutInflater.from(this).inflate(R.layout.text_input_custom_field, viewGroup, false);
        LinearLayout layout = (LinearLayout) viewInflated.findViewById(R.id.main_layout);
        // The stored value is cleared first, so a value left from an earlier attempt cannot pass
        // the empty check below.
        listArray.getCustomVendorModels().get(place).setData(null);
        final View view = getCustomFields(listArray.getCustomVendorModels().get(place));
        // A field type that getCustomFields cannot render is skipped and the chain moves on to the
        // next field.
        if (view == null) {
            nextOperation();
            return;
        }
        layout.addView(view);
        builder.setView(viewInflated);
        builder.setPositiveButton(getButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Discard only hides the keyboard and closes the dialog; position keeps its value, and
        // setOpration resets it on the next submit.
        builder.setNegativeButton(R.string.discard_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftKeyboard(CreateDeliveryFragment.this);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read from the field model, not from the view, so the check depends
                // on what the rendered view stores through setData.
                String data = listArray.getCustomVendorModels().get(place).getData();
                if (!TextUtils.isEmpty(data)) {
                    dialog.dismiss();
                    nextOperation();
                } else {
                    ((EditText) view.findViewById(R.id.etCustomFieldValue)).setError("Field can't be empty");
                }
            }
        });

    }

    /**
     * Builds an input view for Telephone, Text, Number and Email fields; any other data type
     * returns null, which showCustomFieldPopup treats as a field to skip.
     */
    private View getCustomFields(CustomVendorModel customField) {
        Log.e(TAG, customField.toString());
        View customFieldView = null;
        switch (customField.getData_type()) {
            case "Telephone":
            case "Text":
            case "Number":
            case "Email":
                customFieldView = new CustomFieldEditTextView(CreateDeliveryFragment.this).render(customField);
                break;

        }

        return customFieldView;
    }
}
