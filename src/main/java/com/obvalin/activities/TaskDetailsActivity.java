/*
 * Shows one task's details in a bottom sheet over a map and drives the task through its status
 * changes. onCreate reads the task from the intent or from saved state, binds the views and
 * installs a sheet behaviour. It then calls render(), which rebuilds every section from
 * currentTask; every later task swap or status change calls render() again. A tap or a slider drag
 * goes through resolveAction, checkTaskForCompletion, an optional confirmation,
 * performChangeTaskStatusAction, sendLocationAndChangeTaskStatus and changeTaskStatus, which
 * either posts the change or caches it in Realm, and updateTask then records the result. Notes,
 * images, barcodes and signatures are appended to the task history, and both the completion check
 * and render read that history; going back returns the visited tasks to the caller.
 */
package com.obvalin.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.obvalin.CheckListActivity;
import com.obvalin.R;
import com.obvalin.adapter.AddedImagesAdapter;
import com.obvalin.adapter.RefrenceImagesAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys;
import com.obvalin.customview.AddNotesView;
import com.obvalin.customview.CustomFieldCalendarView;
import com.obvalin.customview.CustomFieldCheckBox;
import com.obvalin.customview.CustomFieldCheckList;
import com.obvalin.customview.CustomFieldDropDownView;
import com.obvalin.customview.CustomFieldImageView;
import com.obvalin.customview.CustomFieldTextView;
import com.obvalin.customview.SignatureView;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.CancelDialog;
import com.obvalin.dialog.ConfirmationDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.TaskMandatoryFieldsDialog;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.metering.PathUploadReceiver;
import com.obvalin.metering.utils.HttpRequester;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.model.AddBarcodeItem;
import com.obvalin.model.AddImageItem;
import com.obvalin.model.AddNoteItem;
import com.obvalin.model.AppNotification;
import com.obvalin.model.AppOptionalField;
import com.obvalin.model.CustomField;
import com.obvalin.model.Extras;
import com.obvalin.model.JobEarningsReport;
import com.obvalin.model.Task;
import com.obvalin.model.TaskHistory;
import com.obvalin.model.UniversalPojo;
import com.obvalin.model.offlinedatabase.RealmTask;
import com.obvalin.plugin.UserLockBottomSheetBehavior;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.structure.ResponsiveList;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Font;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves every tappable view registered in onCreate, and the seek bar callbacks
 * drive the slider form of the action buttons. currentTask is the single model that render, the
 * completion checks and the status requests read, so any method that replaces it must call
 * render() afterwards to keep the screen consistent.
 */
public class TaskDetailsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener,
        TaskNotificationDialog.Listener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Bundle keys for the two routing values below. They are written in onSaveInstanceState and
     * read back in onCreate, so a camera, gallery or scanner result that arrives after the
     * activity is recreated still reaches the right custom field.
     */
    private static final String CUSTOM_FIELD_IMAGE_VIEW_POSITION = "custom_field_image_view_position";
    private static final String BARCODE_REQUEST_CODE = "barcode_request_code";

    /**
     * Copies of view ids held as int constants so that onClick can use them as switch labels.
     * onClick also switches on some R.id values directly, so both forms route to the same handler.
     */
    private final int iBack = R.id.rlBack;
    private final int iAddNotes = R.id.rlAddNote;
    private final int iAddImages = R.id.rlAddImages;
    private final int iAddBarcode = R.id.rlBarCode;
    private final int iAddSignature = R.id.rlAddSignature;
    private final int iOtp = R.id.merchant_otp_layout;
    private final int iResetSignature = R.id.tvReset;
    private final int iCancelSignature = R.id.tvCancel;
    private final int iBackToSignature = R.id.tvBack;
    private final int iSendSignature = R.id.rlUploadSignature;
    private final int iViewInvoice = R.id.rlViewInvoice;
    private final int iViewEarnings = R.id.rlViewEarnings;
    private final int iNegativeAction = R.id.btnNegativeAction;
    private final int iPositiveAction = R.id.rlPositiveAction;
    private final int iAddress = R.id.rlAddress;
    private final int iSlide = R.id.rlSlide;
    private final int iRelatedTasks = R.id.llRelatedTasks;

    /**
     * Only one of these two behaviour fields is assigned, depending on hasDrag. Every caller
     * reaches the sheet through getBottomSheetBehaviour() rather than through either field
     * directly.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    private UserLockBottomSheetBehavior bottomSheetBehaviorLocked;
    private View vSignatureView;
    private View layoutMap;
    private View layoutEarning;
    private View layoutSlider;
    private View vOverlay;
    private View layoutActionButtons;
    private View vTopColor;

    /**
     * Set once showNegativeButton has played the negative-action preview. The one-second timer in
     * render checks it so that the preview is not replayed on every re-render.
     */
    private boolean previewSeen;
    private boolean isExpanded;
    /**
     * Starts false, so the first fit of the route is animated. The animation's finish callback
     * sets it true, and later fits then move the camera at once instead of animating again.
     */
    private boolean noZoom;
    /**
     * Set when the server reports the task deleted, or when the task is accepted or declined.
     * performBackAction then leaves the task out of the returned list and reports update_all_data
     * so the caller reloads everything.
     */
    private boolean taskDeleted;
    /**
     * When true, renderRelatedTask fetches the related task from the server instead of swapping
     * inside parentTasksList. The value is also passed on to the related-tasks screen.
     */
    private boolean reloadRelatedTask;
    /**
     * Returned to the caller as reload_tasks_list. It is set when a status change or a
     * notification means the caller's task list is stale.
     */
    private boolean reloadTasksList;
    private boolean relatedTaskUpdated;

    private GoogleMap googleMap;

    private TextView tvRelatedTasks;
    private TextView tvTaskTimeAndType;
    private TextView tvAddressMinimized;
    private TextView tvTimeAndTypeMinimized;
    private TextView tvTaskId;
    private TextView tvTaskStatus;
    private TextView tvOtp;
    private TextView tvTotalEarnings;
    private TextView tvTaskAddress;
    private TextView tvTaskStatusMinimized;
    private TextView tvName;
    private TextView tvDescription;
    private TextView tvNotesRequired;
    private TextView tvImagesRequired;
    private TextView tvBarCodesRequired;
    private TextView tvSignatureRequired;
    private TextView tvPositiveAction;
    private TextView tvLoadingText;
    private TextView tvPositiveSlider;
    private TextView tvNegativeSlider;
    private TextView tvChangingStatus;

    private SeekBar slider;

    private ImageView imgSignature;
    private ImageView imgArrowRelatedTask;
    private ImageView imgGoBack;

    private RelativeLayout rlSaveReset;
    private RelativeLayout rlAddSignature;
    private RelativeLayout rlUploadSignature;
    private RelativeLayout rlSignatureImage;
    private RelativeLayout rlAddNotes;
    private RelativeLayout rlOtp;
    private RelativeLayout rlAddImages;
    private RelativeLayout rlBarCode;
    private RelativeLayout rlMoreOptions;
    private RelativeLayout rlPositiveAction;
    private RelativeLayout rlShimmerSlider;
    private RelativeLayout rlAddressMinimized;
    private RelativeLayout rlCall;
    private RelativeLayout rlMessage;

    private Button btnNegativeAction;

    private LinearLayout llCustomFields;
    private LinearLayout llBarcode;
    private LinearLayout llNotes;
    private LinearLayout llImages;
    private LinearLayout llSlider;
    private LinearLayout llViewRelatedTask;

    private FrameLayout frameBottomSheet;

    private RecyclerView rvAddedImages;

    private ProgressBar progressBar;

    private FloatingActionButton fabNavigation;
    private FloatingActionButton fabCurrentLocation;

    private Task currentTask;

    /**
     * Holds the id of the latest signature entry. null means no signature yet; any non-null value,
     * including the empty string used offline, counts as signed in checkTaskForCompletion and
     * makes the send button update instead of add.
     */
    private String signatureImageUrl;
    private String signatureInsertedId;

    private Bitmap signatureBitmap;

    /**
     * PNG file of the signature that is being sent or shown. It is replaced when the pad is saved,
     * and also when a local signature file is displayed, so a later update re-sends that file.
     */
    private File acknowledgementImage;

    private AddedImagesAdapter addImagesAdapter;

    /**
     * Rebuilt from the "image_added" history entries by setImages. Upload callbacks address their
     * item by the index it had when it was appended, and the adapter holds this same list.
     */
    private ArrayList<AddImageItem> addImageItems;

    private ImageUtils imageUtils;

    private AppManager appManager;

    private JobEarningsReport jobEarningsReport;

    /**
     * Either 524, for a barcode of the task itself, or 525, for a barcode custom field.
     * selectBarcode uses it both as the scanner request code and to choose where a typed barcode
     * goes.
     */
    private int barcodeRequestCode;
    /**
     * Index into the task's custom field list of the field that started an image or barcode
     * request. The getters below use it to fetch that field's view; after a restore it is -1 if it
     * was never set.
     */
    private int customFieldImageViewPosition;
    private int appOtionalFieldBarCodePosition;
    private int taskStatus;

    private boolean isAutoStarted;
    AlertDialog alertdialog = null;

    /**
     * Copies of tasks the screen has swapped away from. They are kept so that performBackAction
     * can return them and getTaskById can swap back to them without a request.
     */
    private ArrayList<Task> queuedTasks = new ArrayList<>();
    /**
     * Built only in performBackAction from queuedTasks plus currentTask, then sent to the caller
     * as the result list.
     */
    private ArrayList<Task> completedTasks = new ArrayList<>();
    /**
     * Tasks supplied by the caller that are related to this one. renderRelatedTask swaps between
     * them when there are exactly two, and passes the list on when there are more.
     */
    private ArrayList<Task> parentTasksList = new ArrayList<>();
    /**
     * True when the caller reported more than one task. It selects the draggable sheet; otherwise
     * the user-locked behaviour is used and the slide handle acts as a back button.
     */
    private boolean hasDrag = false;

    /**
     * Installs a new behaviour on the sheet's CoordinatorLayout params, requests a layout, and
     * reads the attached instance back through from(). Only the field for the chosen variant is
     * assigned, and the other keeps its old value, which is null on first creation.
     */
    private void setBottomSheetBehavior(boolean hasDrag) {
        if (!hasDrag) {
            ((CoordinatorLayout.LayoutParams) frameBottomSheet.getLayoutParams()).setBehavior(new UserLockBottomSheetBehavior());
            frameBottomSheet.requestLayout();
            bottomSheetBehaviorLocked = (UserLockBottomSheetBehavior) UserLockBottomSheetBehavior.from(frameBottomSheet);
        } else {
            ((CoordinatorLayout.LayoutParams) frameBottomSheet.getLayoutParams()).setBehavior(new BottomSheetBehavior());
            frameBottomSheet.requestLayout();
            mBottomSheetBehavior = BottomSheetBehavior.from(frameBottomSheet);
        }
    }

    /**
     * Returns the behaviour matching the current hasDrag. It can be null before
     * setBottomSheetBehavior has run, which is why callers check it first.
     */
    private BottomSheetBehavior getBottomSheetBehaviour() {
        if (!hasDrag)
            return bottomSheetBehaviorLocked;
        else
            return mBottomSheetBehavior;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);

        appManager = getAppManager();
        // On a fresh start the task and the related list come from the intent extras. Any
        // exception, such as missing extras, finishes the activity at once, because all later code
        // assumes currentTask is non-null.
        if (savedInstanceState == null) {
            try {
                if (currentTask == null) {
                    currentTask = (Task) getIntent().getExtras().getParcelable(Task.class.getName());
                }
                parentTasksList = getIntent().getExtras().getParcelableArrayList("parent_tasks_list");
                // total_count defaults to 1, so the sheet is draggable only when the caller
                // reports at least two tasks.
                hasDrag = getIntent().getIntExtra("total_count", 1) > 1;
            } catch (Exception e) {
                Log.i("currentTask", "==" + currentTask);
                e.printStackTrace();
                finish();
                return;
            }
        } else {
            // After recreation the lists are cleared and refilled, because their field
            // initializers have already created empty lists. The routing values default to -1 if
            // they were never saved.
            currentTask = savedInstanceState.getParcelable(Task.class.getName());
            ArrayList<Task> pList = savedInstanceState.getParcelableArrayList("parent_tasks_list");
            parentTasksList.clear();
            parentTasksList.addAll(pList);

            ArrayList<Task> qList = savedInstanceState.getParcelableArrayList("queued_tasks");
            queuedTasks.clear();
            queuedTasks.addAll(qList);

            ArrayList<Task> cList = savedInstanceState.getParcelableArrayList("completed_tasks");
            completedTasks.clear();
            completedTasks.addAll(cList);

            customFieldImageViewPosition = savedInstanceState.getInt(CUSTOM_FIELD_IMAGE_VIEW_POSITION, -1);
            barcodeRequestCode = savedInstanceState.getInt(BARCODE_REQUEST_CODE, -1);
            hasDrag = savedInstanceState.getBoolean("hasDrag", false);
        }

        layoutEarning = findViewById(R.id.layoutEarning);
        tvTotalEarnings = (TextView) findViewById(R.id.tvTotalEarnings);

        isExpanded = true;
        vTopColor = findViewById(R.id.vTopColor);
        imgGoBack = (ImageView) findViewById(R.id.imgGoBack);
        frameBottomSheet = (FrameLayout) findViewById(R.id.frameBottomSheet);

        ImageView imgSlide = (ImageView) findViewById(R.id.imgSlide);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        // The sheet is the screen height minus 92dp, leaving a strip for the header over the map.
        // For example, on a 1920px screen where 92dp is 276px the sheet is 1644px tall.
        frameBottomSheet.getLayoutParams().height = height - Utils.convertDpToPixels(this, 92);
        frameBottomSheet.requestLayout();

        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        tvTaskId = (TextView) findViewById(R.id.tvTaskId);
        rlShimmerSlider = (RelativeLayout) findViewById(R.id.rlShimmerSlider);
        fabNavigation = (FloatingActionButton) findViewById(R.id.fabNavigation);
        fabNavigation.hide();
        fabCurrentLocation = (FloatingActionButton) findViewById(R.id.fabCurrentLocation);
        fabCurrentLocation.hide();
        llViewRelatedTask = (LinearLayout) findViewById(R.id.llRelatedTasks);
        tvRelatedTasks = (TextView) findViewById(R.id.tvRelatedTasks);
        imgArrowRelatedTask = (ImageView) findViewById(R.id.imgArrowRelatedTask);
        tvTaskTimeAndType = (TextView) findViewById(R.id.tvTimeAndType);
        tvTaskStatus = (TextView) findViewById(R.id.tvTaskStatus);
        rlOtp = (RelativeLayout) findViewById(R.id.merchant_otp_layout);
        tvOtp = (TextView) findViewById(R.id.tvOtp);
        tvTaskAddress = (TextView) findViewById(R.id.tvAddress);
        rlCall = (RelativeLayout) findViewById(R.id.rlCall);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDescription = (TextView) findViewById(R.id.tvDescription);
        rlMessage = (RelativeLayout) findViewById(R.id.rlMessage);
        TextView tvNotes = (TextView) findViewById(R.id.tvNotes);
        tvNotesRequired = (TextView) findViewById(R.id.tvNotesRequired);
        llNotes = (LinearLayout) findViewById(R.id.llNotes);
        rlAddNotes = (RelativeLayout) findViewById(R.id.rlAddNote);
        TextView tvImages = (TextView) findViewById(R.id.tvImages);
        tvImagesRequired = (TextView) findViewById(R.id.tvImagesRequired);
        llImages = (LinearLayout) findViewById(R.id.llImages);
        rvAddedImages = (RecyclerView) findViewById(R.id.rvImages);
        // Task images scroll horizontally in a single row; the adapter is attached later by
        // showImages.
        rvAddedImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rlAddImages = (RelativeLayout) findViewById(R.id.rlAddImages);
        TextView tvBarCodes = (TextView) findViewById(R.id.tvBarCodes);
        tvBarCodesRequired = (TextView) findViewById(R.id.tvBarCodesRequired);
        llBarcode = (LinearLayout) findViewById(R.id.llBarcode);
        rlBarCode = (RelativeLayout) findViewById(R.id.rlBarCode);
        layoutMap = findViewById(R.id.layoutMap);
        vSignatureView = findViewById(R.id.layout_signature_pad);
        TextView tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvSignatureRequired = (TextView) findViewById(R.id.tvSignatureRequired);
        rlSignatureImage = (RelativeLayout) findViewById(R.id.rlSignatureImage);
        imgSignature = (ImageView) findViewById(R.id.imgSignature);
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        rlAddSignature = (RelativeLayout) findViewById(R.id.rlAddSignature);
        rlSaveReset = (RelativeLayout) findViewById(R.id.rlSaveReset);
        rlUploadSignature = (RelativeLayout) findViewById(R.id.rlUploadSignature);
        TextView tvReset = (TextView) findViewById(R.id.tvReset);
        tvCancelSignature = (TextView) findViewById(R.id.tvCancel);
        tvBackSignature = (TextView) findViewById(R.id.tvBack);


        // The behaviour has to be installed before the peek height and the callback are set,
        // because those calls act on the instance that getBottomSheetBehaviour returns.
        setBottomSheetBehavior(hasDrag);
        if (getBottomSheetBehaviour() != null) {
            // A 170dp peek matches the collapsed peek that setUIonStateChange uses when a forward
            // status exists and that hideSignatureView restores.
            getBottomSheetBehaviour().setPeekHeight(Utils.convertDpToPixels(this, 170));
            if (getBottomSheetBehaviour() != null) {
                getBottomSheetBehaviour().setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        setUIonStateChange(newState);
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // Turns the handle arrow with the drag: an offset of 0 (collapsed) gives 0
                        // degrees and 1 (expanded) gives -180 degrees.
                        imgSlide.setRotationX(180 * (-slideOffset));
                    }
                });
            }
            // The sheet opens expanded, consistent with isExpanded being set true above and with
            // the arrow's 180-degree start below.
            getBottomSheetBehaviour().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        imgSlide.setRotationX(180);

        llCustomFields = (LinearLayout) findViewById(R.id.llCustomFields);

        layoutActionButtons = findViewById(R.id.layoutActionButtons);
        rlPositiveAction = (RelativeLayout) findViewById(R.id.rlPositiveAction);
        tvPositiveAction = (TextView) findViewById(R.id.tvPositiveAction);
        rlMoreOptions = (RelativeLayout) findViewById(R.id.rlMoreOptions);
        // Returned deliveries never show the more-options entry, and render and
        // manageNegativeButtonsVisibility also skip their negative handling for them.
        rlMoreOptions.setVisibility(currentTask.isReturnedDelivery() ? View.GONE : View.VISIBLE);

        vOverlay = findViewById(R.id.vOverlay);
        btnNegativeAction = (Button) findViewById(R.id.btnNegativeAction);
        tvLoadingText = (TextView) findViewById(R.id.tvLoadingText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        layoutSlider = findViewById(R.id.layoutSlider);
        tvPositiveSlider = (TextView) findViewById(R.id.tvPositiveSlider);
        tvNegativeSlider = (TextView) findViewById(R.id.tvNegativeSlider);
        slider = (SeekBar) findViewById(R.id.slider);
        slider.setOnSeekBarChangeListener(this);

        tvChangingStatus = (TextView) findViewById(R.id.tvChangingStatus);


        llSlider = (LinearLayout) findViewById(R.id.llSlider);
        rlAddressMinimized = (RelativeLayout) findViewById(R.id.rlAddressMinimized);
        tvAddressMinimized = (TextView) findViewById(R.id.tvAddressMinimized);
        tvTimeAndTypeMinimized = (TextView) findViewById(R.id.tvTimeAndTypeMinimized);
        tvTaskStatusMinimized = (TextView) findViewById(R.id.tvTaskStatusMinimized);


        Utils.setOnClickListener(this, rlBack, rlAddNotes, rlAddImages, rlBarCode, rlAddSignature,
                tvReset, tvBackSignature, tvCancelSignature, rlUploadSignature, rlSignatureImage,
                findViewById(R.id.rlViewInvoice), findViewById(R.id.rlViewEarnings),
                rlMoreOptions, rlPositiveAction, btnNegativeAction, vOverlay, findViewById(R.id.rlAddress),
                findViewById(R.id.rlSlide), llViewRelatedTask, fabNavigation, fabCurrentLocation, rlCall, rlMessage);

        Font.bind(this, 0, tvTaskStatus, tvName, tvNotes, tvNotesRequired,
                tvImages, tvImagesRequired, tvBarCodes, tvBarCodesRequired, tvSignature,
                tvSignatureRequired, (TextView) findViewById(R.id.tvInvoice), tvReset, tvCancelSignature, tvBackSignature,
                tvPositiveAction, btnNegativeAction, tvLoadingText, tvAddressMinimized,
                tvTaskStatus, tvTaskStatusMinimized, tvPositiveSlider, tvNegativeSlider, tvChangingStatus);

        Font.bind(this, 6, tvTaskTimeAndType, tvHeader, tvTaskId,
                tvTimeAndTypeMinimized);

        Font.bind(this, 3, tvTaskAddress, tvRelatedTasks);

        // The one-line address bar is shown only while the sheet is collapsed; setUIonStateChange
        // toggles it.
        rlAddressMinimized.setVisibility(View.GONE);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        // The map loads asynchronously. The updateMap call inside render does nothing until
        // onMapReady stores googleMap and calls updateMap again.
        mapFragment.getMapAsync(this);
        render();
        // Passes the last known position to the shared AppManager when the screen opens.
        AppManager.getInstance().updateTaskStatus(LocationUtils.getLastLatLng(this));

    }


    @Override
    protected AppManager getAppManager() {
        return AppManager.getInstance();
    }

    /**
     * Rebuilds every section from currentTask. It is safe to call repeatedly: it clears or
     * recreates the dynamic rows, and it is called after every task swap, status change and
     * returning screen.
     */
    private void render() {
        try {
            // Re-derives the image list whenever the history list reports a change. The try block
            // lets render go on if the history is missing.
            currentTask.getTask_history().setListener(new ResponsiveList.Listener() {
                @Override
                public void onUpdate(boolean isAdded) {
                    setImages();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        String customerName = Utils.assign(currentTask.getCustomerName());
        String taskAddress = Utils.assign(currentTask.getJobAddress());
        String taskDescription = Utils.assign(currentTask.getJob_description(), "", "-");

        Constants.TaskType taskType = currentTask.getTaskType();
        Utils.assign(currentTask.getFare());


        String taskTimeAndType;
        // Pickups and deliveries show the lowercased time followed by " - " and a type label, with
        // the return label for returned deliveries; other task types show the time alone.
        if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
            if (taskType == Constants.TaskType.DELIVERY && currentTask.isReturnedDelivery()) {
                taskTimeAndType = currentTask.getTimeOfTask(this).toLowerCase() + " - " + getString(R.string.return_text);
            } else {
                taskTimeAndType = currentTask.getTimeOfTask(this).toLowerCase() + " - " + currentTask.getTaskTypeText(this);
            }
        } else {
            taskTimeAndType = currentTask.getTimeOfTask(this).toLowerCase();
        }
        tvTaskTimeAndType.setText(taskTimeAndType);
        tvTimeAndTypeMinimized.setText(taskTimeAndType);
        //Can show earning layout or not
        if (currentTask.getTaskStatus() == Constants.TaskStatus.SUCCESSFUL) {
            if (currentTask.getDriverJobTotal() != null || currentTask.isRatingAndCommentEnable() || currentTask.getCustomerJobTotal() != null) {
                layoutEarning.setVisibility(View.VISIBLE);
            }
        } else {
            layoutEarning.setVisibility(View.GONE);
        }
        // The OTP row is shown only for pickups whose OTP is positive, so an OTP of 0 hides it.
        if (taskType == Constants.TaskType.PICK_UP && currentTask.getMerchantOtp() > 0) {
            rlOtp.setVisibility(View.VISIBLE);
            tvOtp.setText(getString(R.string.otp, currentTask.getMerchantOtp()));
        } else rlOtp.setVisibility(View.GONE);
        tvRelatedTasks.setText(getString(currentTask.getRelatedTaskText()));
        // The arrow is shown only for more than two related jobs, which is the case in which
        // renderRelatedTask opens the list screen instead of swapping tasks.
        imgArrowRelatedTask.setVisibility(currentTask.getRelated_job_count() > 2 ? View.VISIBLE : View.GONE);
        // Newlines are removed so the address reads as one line in both the full and the minimized
        // views.
        tvTaskAddress.setText(taskAddress.replaceAll("\\n", ""));
        tvAddressMinimized.setText(taskAddress.replaceAll("\\n", ""));
        tvTaskId.setText(currentTask.getJob_id());
        tvTaskStatus.setText(getTaskStatus());
        tvTaskStatus.setTextColor(ContextCompat.getColor(this, currentTask.getTaskStatus().colorResourceId));
        tvTaskStatusMinimized.setText(getTaskStatus());
        tvTaskStatusMinimized.setTextColor(ContextCompat.getColor(this, currentTask.getTaskStatus().colorResourceId));
        tvName.setText(customerName);

        if (customerName.isEmpty()) {
            tvName.setText(R.string.no_recipient_text);
        }
        // The description block is shown when there are reference images or when the description
        // is not the "-" placeholder that Utils.assign yields here.
        boolean hasTaskDescription = currentTask.hasReferenceImages() || !taskDescription.equalsIgnoreCase("-");
        if (hasTaskDescription) {
            findViewById(R.id.rlDescription).setVisibility(View.VISIBLE);
            tvDescription.setText(taskDescription);
            if (currentTask.hasReferenceImages()) {
                RecyclerView rvRefrenceImages = (RecyclerView) findViewById(R.id.rvRefrenceImages);
                rvRefrenceImages.setVisibility(View.VISIBLE);
                rvRefrenceImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                rvRefrenceImages.setAdapter(new RefrenceImagesAdapter(this, currentTask.getFields().getRef_images()));
            }
        } else {
            findViewById(R.id.rlDescription).setVisibility(View.GONE);
        }
        setContactDetailsVisibility();

        // These fill the notes, barcode and image rows and set signatureInsertedId. They must run
        // before setAppOptionalFields, which decides visibility from llNotes' child count,
        // addImageItems' size and signatureInsertedId.
        setNotesAndBarCodes();
        setImages();
        if (!currentTask.isReturnedDelivery())
            showCustomFields();
        showSignature();
        setAppOptionalFields();

        updateMap();

        manageActionButtonsVisibility();

        // A re-render always closes the loading state and the negative-action overlay, so a
        // finished or failed status request leaves the plain buttons.
        Utils.setVisibility(View.GONE, progressBar, btnNegativeAction, vOverlay, tvLoadingText);

        tvPositiveAction.setText(getPickupStatusText());


        btnNegativeAction.setText(getNegativeStatusText());

        tvPositiveSlider.setText(getPickupStatusText());
        tvNegativeSlider.setText(getNegativeStatusText());
        manageNegativeButtonsVisibility(rlMoreOptions);
        // After one second the negative-action preview is played once for this screen, unless it
        // has been seen or the task is a returned delivery.
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (!previewSeen && !currentTask.isReturnedDelivery()) {
                    showNegativeButton();
                }
            }
        }.start();
    }

    /**
     * A pickup whose next step is completion is labelled with the start text; every other case
     * takes the label from getDeliveryStatusText.
     */
    protected int getPickupStatusText() {
        if (currentTask.getTaskType() == Constants.TaskType.PICK_UP
                && currentTask.getNextPositiveStatusJDText() == Constants.TaskStatus.SUCCESSFUL.activeResourceId) {
            return R.string.start_text;
        }
        return getDeliveryStatusText();
    }

    /**
     * The label of the negative action.
     */
    protected int getNegativeStatusText() {
        return currentTask.getNextNegativeStatusJDText();
    }

    /**
     * The status the positive action sends; the taxi screen overrides it with the ride's order.
     */
    protected Constants.TaskStatus getNextPositiveActionStatus() {
        return currentTask.getNextPositiveJDStatus();
    }

    /**
     * A delivery whose next step is completion gets the mark-delivered label. Pickups, and
     * deliveries going to any other status, keep the task's own next-step text.
     */
    private int getDeliveryStatusText() {
        return (currentTask.getTaskType() == Constants.TaskType.PICK_UP
                || currentTask.getNextPositiveStatusJDText() != Constants.TaskStatus.SUCCESSFUL.activeResourceId) ?
                currentTask.getNextPositiveStatusJDText() : R.string.mark_delivered;
    }

    /**
     * A next positive status value of -1 means there is no forward step, so both the button and
     * the slider are hidden. Otherwise hasSliders chooses between the slider and the button row,
     * and a shown slider is reset to its resting position.
     */
    private void manageActionButtonsVisibility() {
        if (currentTask.getNextPositiveStatus().value == -1) {
            Utils.setVisibility(View.GONE, rlPositiveAction, layoutSlider);
        } else {
            if (currentTask.hasSliders()) {
                layoutSlider.setVisibility(View.VISIBLE);
                layoutActionButtons.setVisibility(View.GONE);
                rlPositiveAction.setVisibility(View.GONE);
                resetSliders();
            } else {
                rlPositiveAction.setVisibility(View.VISIBLE);
                layoutActionButtons.setVisibility(View.VISIBLE);
                layoutSlider.setVisibility(View.GONE);
            }
        }
        // The shimmer area starts 60dp in when only the positive half of the slider is shown and
        // 25dp in when the negative label is also visible.
        if (tvNegativeSlider.getVisibility() != View.VISIBLE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlShimmerSlider.getLayoutParams();
            lp.setMargins(Utils.convertDpToPixels(this, 60), 0, 0, 0);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlShimmerSlider.getLayoutParams();
            lp.setMargins(Utils.convertDpToPixels(this, 25), 0, 0, 0);
        }
    }

    /**
     * Each section needs the task to have that field and either be in progress, or be completed
     * with at least one saved item. For example, a completed task with notes enabled but no note
     * rows hides the notes section.
     */
    private void setAppOptionalFields() {
        boolean hasNotes = currentTask.hasNotes() && (currentTask.isInProgress() || (currentTask.isCompleted() && (llNotes.getChildCount() > 0)));
        boolean hasBarcode = currentTask.hasBarcode() && (currentTask.isInProgress() || (currentTask.isCompleted() && (llBarcode.getChildCount() > 0)));
        boolean hasImages = currentTask.hasImages() && (currentTask.isInProgress() || (currentTask.isCompleted() && (addImageItems.size() > 0)));
        boolean hasSignature = currentTask.hasSignature() && (currentTask.isInProgress() || (currentTask.isCompleted() && (signatureInsertedId != null)));
        boolean isInvoiceAvailable = currentTask.isSuccessful() && (currentTask.hasInvoice(this));

        if (isInvoiceAvailable) {
            findViewById(R.id.layoutInvoice).setVisibility(View.VISIBLE);
        }


        if (hasNotes) {
            // The required tag appears only while the task is in progress, has no items yet and
            // the field is mandatory.
            tvNotesRequired.setVisibility(currentTask.isInProgress() && llNotes.getChildCount() == 0 && currentTask.getAppOptionalField("notes").isMandatory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.layoutNotes).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutNotes).setVisibility(View.GONE);
        }

        if (hasBarcode) {
            tvBarCodesRequired.setVisibility(currentTask.isInProgress() && llBarcode.getChildCount() == 0 && currentTask.getAppOptionalField("barcode").isMandatory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.layoutBarcode).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
        }

        if (hasImages) {
            tvImagesRequired.setVisibility(currentTask.isInProgress() && addImageItems.isEmpty() && currentTask.getAppOptionalField("images").isMandatory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.layoutImages).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutImages).setVisibility(View.GONE);
        }

        if (hasSignature) {
            tvSignatureRequired.setVisibility(currentTask.isInProgress() && signatureInsertedId == null && currentTask.getAppOptionalField("signature").isMandatory() ? View.VISIBLE : View.GONE);
            findViewById(R.id.layoutSignature).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutSignature).setVisibility(View.GONE);
        }

        // Finished tasks never show required tags, whatever the checks above decided.
        if (currentTask.isCompleted()) {
            tvNotesRequired.setVisibility(View.GONE);
            tvBarCodesRequired.setVisibility(View.GONE);
            tvImagesRequired.setVisibility(View.GONE);
            tvSignatureRequired.setVisibility(View.GONE);
        }

        // The add buttons follow the task's editability, and the signature image is enabled only
        // when the task is not editable.
        boolean isEditable = currentTask.isEditable();
        rlAddImages.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        rlAddNotes.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        rlAddSignature.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        rlBarCode.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        imgSignature.setEnabled(!isEditable);

        // Tasks that are not editable and have not been started yet (accepted, assigned or
        // acknowledged) hide every optional section.
        if (!isEditable && (currentTask.getTaskStatus() == Constants.TaskStatus.ACCEPTED ||
                currentTask.getTaskStatus() == Constants.TaskStatus.ASSIGNED || currentTask.getTaskStatus() == Constants.TaskStatus.ACKNOWLEDGED)) {
            findViewById(R.id.layoutNotes).setVisibility(View.GONE);
            findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
            findViewById(R.id.layoutImages).setVisibility(View.GONE);
            findViewById(R.id.layoutSignature).setVisibility(View.GONE);
        }
        // A started task whose next step is arrival, and that is not editable, also hides all four
        // sections until it arrives.
        if (!isEditable && currentTask.getTaskStatus() == Constants.TaskStatus.STARTED
                && currentTask.getNextPositiveStatus() == Constants.TaskStatus.ARRIVED) {
            findViewById(R.id.layoutNotes).setVisibility(View.GONE);
            findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
            findViewById(R.id.layoutImages).setVisibility(View.GONE);
            findViewById(R.id.layoutSignature).setVisibility(View.GONE);
        }
    }

    /**
     * Call and message are possible only while the task is accepted, started or arrived. With a
     * phone number they are always allowed; without one they depend on masking. For example, an
     * accepted task with an empty number and masking on still shows the call button, which onClick
     * then routes through callMe.
     */
    private void setContactDetailsVisibility() {
        boolean call;
        Constants.TaskStatus taskStatus = currentTask.getTaskStatus();
        boolean showCallBtn = taskStatus == Constants.TaskStatus.ACCEPTED ||
                taskStatus == Constants.TaskStatus.STARTED ||
                taskStatus == Constants.TaskStatus.ARRIVED;
        call = showCallBtn && !currentTask.getPhoneNumber().isEmpty();
        if (showCallBtn && currentTask.getPhoneNumber().isEmpty()) {
            call = currentTask.hasMasking();
        }
        rlCall.setVisibility(call ? View.VISIBLE : View.GONE);
        rlCall.setEnabled(call);
        rlMessage.setEnabled(call);
    }

    /**
     * Plays the preview at most ten times in total, counted in Prefs under "cancel_count", and
     * only when the more-options entry is visible. The overlay is closed again after 1.5 seconds
     * if the user has not already closed it.
     */
    private void showNegativeButton() {
        if (rlMoreOptions.getVisibility() == View.VISIBLE &&
                Prefs.with(this).getInt("cancel_count", 0) < 10) {
            manageNegativeActionUI();
            previewSeen = true;
            int count = Prefs.with(this).getInt("cancel_count", 0);
            Prefs.with(this).save("cancel_count", count + 1);
            Log.e("CurrentCount", "" + count);
            new CountDownTimer(1500, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    boolean isNegativeUIVisible = vOverlay.getVisibility() == View.VISIBLE;
                    if (isNegativeUIVisible) {
                        manageNegativeActionUI();
                    }
                }
            }.start();
        }
    }

    /**
     * v is either the more-options entry or the negative slider label. Progress 50 centres the
     * thumb between the two outcomes; 5 parks it at the left when only the positive outcome
     * exists. Assigned tasks use isDecline, editable tasks the inverse of isFailedOption, and
     * other unfinished tasks the inverse of isCancelOption.
     */
    private void manageNegativeButtonsVisibility(View v) {
        if (!currentTask.isReturnedDelivery()) {
            if (currentTask.getTaskStatus() == Constants.TaskStatus.ASSIGNED) {
                v.setVisibility(currentTask.isDecline() ? View.VISIBLE : View.GONE);
                slider.setProgress(currentTask.isDecline() ? 50 : 5);
                slider.setThumb(ContextCompat.getDrawable(this, currentTask.isDecline() ? R.mipmap.start_ride : R.drawable.ic_only_positive_thumb));
                tvPositiveSlider.setPadding(0, 0, currentTask.isDecline() ? Utils.convertDpToPixels(this, 40) : 0, 0);
                tvPositiveSlider.setGravity(currentTask.isDecline() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL :
                        Gravity.CENTER);
            } else if (currentTask.isEditable()) {
                v.setVisibility(currentTask.isFailedOption() ? View.GONE : View.VISIBLE);
                slider.setProgress(currentTask.isFailedOption() ? 5 : 50);
                slider.setThumb(ContextCompat.getDrawable(this, currentTask.isFailedOption() ? R.drawable.ic_only_positive_thumb : R.mipmap.start_ride));
                tvPositiveSlider.setPadding(0, 0, currentTask.isFailedOption() ? 0 : Utils.convertDpToPixels(this, 40), 0);
                tvPositiveSlider.setGravity(currentTask.isFailedOption() ? Gravity.CENTER :
                        Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else if (currentTask.isCompleted()) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(currentTask.isCancelOption() ? View.GONE : View.VISIBLE);
                slider.setProgress(currentTask.isCancelOption() ? 5 : 50);
                slider.setThumb(ContextCompat.getDrawable(this, currentTask.isCancelOption() ? R.drawable.ic_only_positive_thumb : R.mipmap.start_ride));
                tvPositiveSlider.setPadding(0, 0, currentTask.isCancelOption() ? 0 : Utils.convertDpToPixels(this, 40), 0);
                tvPositiveSlider.setGravity(currentTask.isCancelOption() ? Gravity.CENTER :
                        Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Rebuilds the custom field rows in the task's field order. Types without a view are not drawn
     * and are marked not required, so they take no part in the completion check.
     */
    private void showCustomFields() {
        llCustomFields.removeAllViews();
        if (currentTask.hasCustomFields()) {
            for (CustomField customField1 : currentTask.getFields().getCustom_field()) {
                Log.e(TAG, customField1.toString());
                if (customField1.isShow()) {
                    View view = null;
                    switch (customField1.getData_type()) {
                        case "Text":
                        case "Number":
                        case "Email":
                        case "URL":
                        case "Telephone":
                        case "Barcode":
                            view = new CustomFieldTextView(this).render(customField1);
                            break;
                        case "Image":
                            view = new CustomFieldImageView(this).render(customField1);
                            break;
                        case "Date":
                        case "Date-Time":
                        case "Date-Future":
                        case "Date-Past":
                        case "Date-Today":
                        case "Datetime-Future":
                        case "Datetime-Past":
                            view = new CustomFieldCalendarView(this).render(customField1);
                            break;
                        case "Dropdown":
                            view = new CustomFieldDropDownView(this).render(customField1);
                            break;
                        case "Checkbox":
                            view = new CustomFieldCheckBox(this).render(customField1);
                            break;
                        case "Checklist":
                        case "Table":
                            view = new CustomFieldCheckList(this).render(customField1);
                            break;
                        default:
                            customField1.setRequired("0");
                            break;
                    }

                    if (view != null) {
                        llCustomFields.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Dragging or settling hides both map buttons. Expanding closes the signature pad and
     * refreshes the action buttons. Collapsing hides the keyboard and either gives the open pad a
     * 30dp peek, or places the map buttons and the peek according to whether a forward status
     * exists.
     */
    private void setUIonStateChange(int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
            case BottomSheetBehavior.STATE_SETTLING: {
                fabNavigation.hide();
                fabCurrentLocation.hide();
                if (!isExpanded) {
                    rlAddressMinimized.setVisibility(View.GONE);
                }
            }
            break;
            case BottomSheetBehavior.STATE_EXPANDED: {
                if (vSignatureView.getVisibility() == View.VISIBLE) {
                    vSignatureView.setVisibility(View.GONE);
                    layoutMap.setVisibility(View.VISIBLE);
                }
                manageActionButtonsVisibility();
                fabNavigation.hide();
                fabCurrentLocation.hide();
                rlAddressMinimized.setVisibility(View.GONE);
                isExpanded = true;
            }
            break;

            case BottomSheetBehavior.STATE_COLLAPSED: {
                Utils.hideSoftKeyboard(TaskDetailsActivity.this);
                if (vSignatureView.getVisibility() == View.VISIBLE) {
                    getBottomSheetBehaviour().setPeekHeight(Utils.convertDpToPixels(this, 30));
                    fabNavigation.hide();
                    fabCurrentLocation.hide();

                } else {
                    rlAddressMinimized.setVisibility(View.VISIBLE);
                    // With no forward step (-1) there is no action row, so the navigation button
                    // sits 72dp up, current location 110dp up and the peek is 100dp. Otherwise the
                    // values are 142dp, 180dp and 170dp.
                    int status = currentTask.getNextPositiveStatus().value;
                    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fabNavigation.getLayoutParams();
                    lp.setMargins(0, 0, Utils.convertDpToPixels(this, 28), Utils.convertDpToPixels(this, (status == -1 ? 72 : 142)));
                    fabNavigation.setLayoutParams(lp);
                    CoordinatorLayout.LayoutParams lp1 = (CoordinatorLayout.LayoutParams) fabCurrentLocation.getLayoutParams();
                    lp1.setMargins(Utils.convertDpToPixels(this, 28), 0, 0, Utils.convertDpToPixels(this, (status == -1 ? 110 : 180)));
                    fabCurrentLocation.setLayoutParams(lp1);
                    getBottomSheetBehaviour().setPeekHeight(Utils.convertDpToPixels(this, status == -1 ? 100 : 170));

                    fabNavigation.show();
                    fabCurrentLocation.show();
                }
                isExpanded = false;
            }
            break;
        }
    }

    /**
     * Only "image_added" history entries become image items, in history order, and showImages then
     * updates the row.
     */
    public void setImages() {
        if (currentTask != null) {
            ArrayList<TaskHistory> history = currentTask.getTask_history();
            if (addImageItems == null) {
                addImageItems = new ArrayList<>();
            }
            addImageItems.clear();
            for (int i = 0; i < history.size(); i++) {
                switch (history.get(i).getType()) {
                    case "image_added":
                        addImageItems.add(new AddImageItem(history.get(i)));
                        break;
                }
            }
            showImages();
        }
    }


    /**
     * Notes come only from "text_added" and "text_updated" entries, barcodes from "barcode_added"
     * and "barcode_updated", in history order.
     */
    public void setNotesAndBarCodes() {
        // Both rows are emptied first, so calling this again after render does not duplicate
        // entries.
        ArrayList<TaskHistory> history = currentTask.getTask_history();
        llBarcode.removeAllViews();
        llNotes.removeAllViews();
        for (int i = 0; i < history.size(); i++) {
            switch (history.get(i).getType()) {
                case "text_added":
                case "text_updated": {
                    addNote(new AddNoteItem(history.get(i)));
                }
                break;
                case "barcode_added":
                case "barcode_updated": {
                    showBarcode(new AddBarcodeItem(history.get(i)));
                }
                break;
            }
        }
    }

    /**
     * Walks the history from the end so that the latest signature entry, added or updated, is the
     * one shown and the one whose id is kept.
     */
    public void showSignature() {
        ArrayList<TaskHistory> task_history = currentTask.getTask_history();
        TaskHistory taskHistoryItem;
        for (int i = task_history.size() - 1; i >= 0; i--) {
            taskHistoryItem = task_history.get(i);
            if (taskHistoryItem.getType().equals("signature_image_added") ||
                    taskHistoryItem.getType().equals("signature_image_updated")) {
                signatureInsertedId = taskHistoryItem.getId();
                showSignature(taskHistoryItem.getDescription());
                break;
            }
        }
    }

    /**
     * Images are visible once the task has arrived or finished, or is started with an arrive
     * option. The adapter is created once and only notified afterwards, because it keeps a
     * reference to addImageItems.
     */
    private void showImages() {
        if (currentTask.hasImages()) {
            if (addImageItems.size() > 0) {
                Constants.TaskStatus status = currentTask.getTaskStatus();
                boolean visible = status == Constants.TaskStatus.ARRIVED ||
                        status == Constants.TaskStatus.SUCCESSFUL ||
                        status == Constants.TaskStatus.FAILED ||
                        (status == Constants.TaskStatus.STARTED && currentTask.hasArriveOption());

                Utils.setVisibility(visible ? View.VISIBLE : View.GONE, llImages);
                if (addImagesAdapter == null) {
                    rvAddedImages.setAdapter(addImagesAdapter = new AddedImagesAdapter(this, addImageItems));
                } else {

                    addImagesAdapter.notifyDataSetChanged();
                }
            } else {
                llImages.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        updateMap();
    }

    /**
     * Clears the map, then picks the light style with dark header icons when the stored style is
     * 0, and the dark style with white icons otherwise. The route, marker and location dot are
     * drawn only when a location permission is held.
     */
    private void updateMap() {

        if (googleMap != null) {
            googleMap.clear();
            if (googleMap != null) {
                if (appManager.getMapStyleApp(this) == 0 && googleMap != null) {

                    vTopColor.setBackgroundResource(R.drawable.black_gradient);
                    imgGoBack.setImageResource(R.drawable.ic_go_back_black);
                    tvRelatedTasks.setTextColor(ContextCompat.getColor(this, R.color.black));
                    imgArrowRelatedTask.setImageResource(R.drawable.ic_small_right_arrow_black);
                    tvTaskId.setTextColor(ContextCompat.getColor(this, R.color.black));
                    googleMap.setMapStyle(null);
                } else {
                    vTopColor.setBackgroundResource(R.drawable.white_gradient);
                    imgGoBack.setImageResource(R.drawable.ic_go_back_white);
                    tvTaskId.setTextColor(ContextCompat.getColor(this, R.color.white));
                    imgArrowRelatedTask.setImageResource(R.drawable.ic_small_right_arrow_white);
                    tvRelatedTasks.setTextColor(ContextCompat.getColor(this, R.color.white));
                    googleMap.setMapStyle(MapStyleOptions
                            .loadRawResourceStyle(this, R.raw.map_style_black));
                }


                googleMap.getUiSettings().setCompassEnabled(false);


                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.setTrafficEnabled(AppManager.getInstance().getSetting(this, Keys.Setting.TRAFFIC_ON_MAP));

                    LatLng currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
                    // The camera first jumps to the current position at zoom 13 and tilt 41.25.
                    // The route task refits it to show both ends once the directions arrive.
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(currentLatLng).zoom(13f).tilt(41.25f).build()));
                    try {
                        LatLng destinationLatLng = currentTask.getLatLng();
                        // The route request runs off the main thread; its onPostExecute draws the
                        // line and calls moveMapCameraPosition(true).
                        GetRouteTask getRouteTask = new GetRouteTask(currentLatLng, destinationLatLng);
                        getRouteTask.execute();
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(currentTask.getLatLng()).title(currentTask.getJob_id()).snippet(currentTask.getJobAddress()).icon(BitmapDescriptorFactory.fromResource(currentTask.getMarkerIcon()));
                        googleMap.addMarker(markerOptions);
                        // checkLocationPermissions asks through AppManager with request code 1,
                        // and its result decides whether the location dot is switched on a second
                        // time.
                        if (checkLocationPermissions())
                            try {
                                googleMap.setMyLocationEnabled(true);
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private boolean checkLocationPermissions() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        return AppManager
                .getInstance()
                .askUserToGrantPermission(this, permissions, getString(R.string.please_grant_permission_location_text),
                        1);
    }

    /**
     * With drawPath the camera fits the current position and the task into one bounds with 100dp
     * padding. If that throws, the same fit is retried with 50dp padding. After an animated fit
     * the camera scrolls down a further 40dp so the fitted area moves up, away from the sheet.
     */
    private void moveMapCameraPosition(boolean drawPath) {
        if (googleMap != null) {
            if (drawPath) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE));
                builder.include(currentTask.getLatLng());
                LatLngBounds bounds = builder.build();
                try {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, Utils.convertDpToPixels(this, 100));
                    if (noZoom) {
                        googleMap.moveCamera(cameraUpdate);
                    } else {
                        googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {

                            @Override
                            public void onFinish() {
                                final CameraUpdate cameraUpdate3 = CameraUpdateFactory.scrollBy(0, Utils.convertDpToPixels(TaskDetailsActivity.this, 40));
                                googleMap.animateCamera(cameraUpdate3);
                                // After the first animated fit, later fits jump straight to the
                                // bounds instead of animating.
                                noZoom = true;

                            }

                            @Override
                            public void onCancel() {
                                Log.v(TAG, "onCancel Pressed");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, Utils.convertDpToPixels(this, 50));
                    if (noZoom) {
                        googleMap.moveCamera(cameraUpdate);
                    } else {
                        try {
                            googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {

                                @Override
                                public void onFinish() {
                                    final CameraUpdate cameraUpdate3 = CameraUpdateFactory.scrollBy(0, Utils.convertDpToPixels(TaskDetailsActivity.this, 40));
                                    googleMap.animateCamera(cameraUpdate3);

                                }

                                @Override
                                public void onCancel() {
                                    Log.v(TAG, "onCancel Pressed");
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

            } else {
                // Without a path the camera centres on the task, then scrolls by half the sheet
                // height plus 20dp so the task appears above the sheet. For example, a 1644px
                // sheet with 20dp at 60px scrolls 882px.
                final LatLng latLng = currentTask.getLatLng();
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(13f).tilt(41.25f).build();
                if (noZoom) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    CameraUpdate cameraUpdate3 = CameraUpdateFactory.scrollBy(0, (frameBottomSheet.getHeight() / 2) + Utils.convertDpToPixels(this, 20));
                    googleMap.animateCamera(cameraUpdate3);
                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            final CameraUpdate cameraUpdate = CameraUpdateFactory.scrollBy(0, (frameBottomSheet.getHeight() / 2) + Utils.convertDpToPixels(TaskDetailsActivity.this, 20));
                            googleMap.animateCamera(cameraUpdate);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;

            // The address row and the navigation button both hand the task's coordinates to an
            // external navigation app.
            case iAddress:
            case R.id.fabNavigation:
                Utils.openNavigationApp(this, currentTask.getLatLng());
                break;

            case R.id.fabCurrentLocation:
                moveToCurrentPosition();
                break;

            case iCancelSignature:
            case iBackToSignature: {
                hideSignatureView();
            }
            break;

            // Opening the pad hides the map and collapses the sheet; the collapse handler sees the
            // pad visible and uses a 30dp peek.
            case iAddSignature:
            case R.id.rlSignatureImage:
                layoutMap.setVisibility(View.GONE);
                vSignatureView.setVisibility(View.VISIBLE);
                if (getBottomSheetBehaviour() != null) {
                    getBottomSheetBehaviour().setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;

            case iResetSignature:
                ((SignatureView) findViewById(R.id.signaturePad)).clear();
                break;

            // The pad drawing is written to a timestamped PNG in the app's files directory. If the
            // write fails nothing is sent. Otherwise an existing signature id means update and
            // null means a first add.
            case iSendSignature:
                acknowledgementImage = new File(getFilesDir(), "signature_" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(acknowledgementImage);
                    loadBitmapFromView(findViewById(R.id.signaturePad)).compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                if (signatureInsertedId == null) {
                    sendUserSignature();
                } else {
                    updateUserSignature();
                }
                break;

            // Tapping the dim overlay toggles the negative-action UI in the same way as the
            // more-options entry.
            case R.id.vOverlay:
            case R.id.rlMoreOptions:
                manageNegativeActionUI();
                break;

            case iViewEarnings:
                openEarningsActivity(false);
                break;

            case iAddImages:
                selectImage();
                break;

            case iViewInvoice:
                openInvoiceActivity();
                break;

            // Adds an empty editable note row; addNote refuses it while the existing note row is
            // empty or still editable.
            case iAddNotes:
                Utils.showSoftKeyboard(this);
                addNote(new AddNoteItem(""));
                break;

            case iAddBarcode:
                // 524 routes the scan result to sendBarcode instead of to a custom field.
                setBarcodeRequestCode(524);
                selectBarcode();
                break;

            // With a draggable sheet the handle toggles between expanded and collapsed; with the
            // locked sheet it acts as back.
            case iSlide:
                if (hasDrag) {
                    // toggle between expanded and collapsed sheet
                    getBottomSheetBehaviour().setState(getBottomSheetBehaviour().getState() != BottomSheetBehavior.STATE_EXPANDED
                            ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
                    break;
                }
                performBackAction();
                break;

            case R.id.rlCall:
                // When masking is on, the call and message actions both ask the server for a
                // masked call instead of using the stored number.
                if (currentTask.hasMasking()) {
                    AppManager.getInstance().logFirebaseEvent("task_detail_masking_call");
                    callMe();
                    return;
                }
                if(!currentTask.getPhoneNumber().isEmpty()) {
                    Utils.openCallDialer(this, currentTask.getPhoneNumber());
                    AppManager.getInstance().logFirebaseEvent("task_detail_view_call");
                }

                break;

            case R.id.rlMessage:
                if (currentTask.hasMasking()) {
                    AppManager.getInstance().logFirebaseEvent("task_detail_masking_message");
                    callMe();
                    return;
                }
                if(!currentTask.getPhoneNumber().isEmpty()) {
                    Utils.openMessagingApplication(this, currentTask.getPhoneNumber());
                    AppManager.getInstance().logFirebaseEvent("task_defFtail_view_message");
                }
                break;

            case iPositiveAction:
                // Pickups carrying the express tag are blocked from moving forward here.
                // Completing a task that has the additional-details custom field first collects a
                // name and a contact number, and addAdditionalDetails continues the action
                // afterwards.
                if (isJugnooExpressDelivery()) {
                    Utils.snackBar(this, getString(R.string.no_opration), 2);
                } else {
                    if (getNextPositiveActionStatus().value == Constants.TaskStatus.SUCCESSFUL.value &&
                            !getCurrentTask().isReturnedDelivery()) {

                        String customField = getCurrentTaskCustomField();
                        if (!TextUtils.isEmpty(customField)) {
                            addAdditionalDetails(customField);
                        } else {
                            resolveAction(true);
                        }
                    } else {
                        resolveAction(true);
                    }
                }
                break;

            case iNegativeAction:
                resolveAction(false);
                break;

            case iRelatedTasks:
                if (getBottomSheetBehaviour() != null) {
                    getBottomSheetBehaviour().setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                renderRelatedTask();
                break;
        }
    }

    /**
     * Opens the earnings screen with the task and the report from the last successful status
     * response. showRatingStatus is true only when updateTask opens it after completion.
     */
    private void openEarningsActivity(boolean showRatingStatus) {
        Bundle bundleWebData = new Bundle();
        bundleWebData.putParcelable(Task.class.getName(), currentTask);
        bundleWebData.putString("show_details", "earning");
        bundleWebData.putBoolean("change_rating", showRatingStatus);
        bundleWebData.putParcelable(JobEarningsReport.class.getName(), jobEarningsReport);
        Transition.transitForResult(TaskDetailsActivity.this, TaskEarningDetailsActivity.class, 535, bundleWebData);
    }

    /**
     * Stores a Gson copy of the current task in queuedTasks, so later edits to currentTask do not
     * change the stored copy. More than two related jobs opens the list screen, with this task's
     * entry in parentTasksList replaced by the current object. Exactly two, with no reload
     * pending, swaps locally to the other task; any other case fetches from the server.
     */
    private void renderRelatedTask() {
        try {
            Gson gson = new Gson();
            String s = gson.toJson(currentTask);
            Task task = gson.fromJson(s, Task.class);
            queuedTasks.add(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currentTask.getRelated_job_count() > 2) {
            for (Task task : parentTasksList) {
                if (task.getJob_id().equalsIgnoreCase(currentTask.getJob_id())) {
                    int ind = parentTasksList.indexOf(task);
                    parentTasksList.set(ind, currentTask);
                    break;
                }
            }
            Bundle extras = new Bundle();
            extras.putParcelable(Task.class.getName(), currentTask);
            extras.putBoolean("reload_related_task", reloadRelatedTask);
            extras.putParcelableArrayList("parent_tasks_list", parentTasksList);
            Transition.transitForResult(TaskDetailsActivity.this, RelatedTaskActivity.class, 531, extras);
        } else if (!reloadRelatedTask && parentTasksList.size() == 2) {
            for (Task task : parentTasksList) {
                if (!task.getJob_id().equalsIgnoreCase(currentTask.getJob_id())) {
                    currentTask = task;
                    render();
                    break;
                }

            }
        } else {
            getRelatedTask();
        }
        // Re-expands the sheet 300ms later; the click handler collapsed it just before calling
        // this.
        if (getBottomSheetBehaviour() != null) {
            new CountDownTimer(300, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    getBottomSheetBehaviour().setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }.start();
        }
    }

    /**
     * Shows the masked-call message and asks the server to place the call; success and failure are
     * both ignored, so the user sees only the alert.
     */
    private void callMe() {
        showAlert(getString(R.string.mask_call_message));
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", currentTask.getJob_id())
                .build();
        RestClient.getApiInterface(this).makeMaskCall(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {

                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    /**
     * Dismisses any earlier alert before creating the new one, so repeated taps do not stack
     * dialogs.
     */
    private void showAlert(String message) {
        if (alertdialog != null)
            alertdialog.dismiss();

        alertdialog = new AlertDialog.Builder(this)
                .message(message)
                .button(R.string.ok_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {

                    }
                }).build();
        alertdialog.show();
    }

    /**
     * Toggles the overlay and the negative button together, using the overlay's current visibility
     * as the state.
     */
    private void manageNegativeActionUI() {
        boolean isNegativeUIVisible = vOverlay.getVisibility() == View.VISIBLE;
        btnNegativeAction.setVisibility(isNegativeUIVisible ? View.GONE : View.VISIBLE);
        vOverlay.setVisibility(isNegativeUIVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns from the signature pad to the map and restores the 170dp peek used by the expanded
     * screen.
     */
    private void hideSignatureView() {
        layoutMap.setVisibility(View.VISIBLE);
        vSignatureView.setVisibility(View.GONE);
        if (getBottomSheetBehaviour() != null) {
            getBottomSheetBehaviour().setState(BottomSheetBehavior.STATE_EXPANDED);
            getBottomSheetBehaviour().setPeekHeight(Utils.convertDpToPixels(this, 170));
        }
    }

    /**
     * findViewById returns the first value field in the notes column. A new note is refused while
     * that field is empty or still enabled, meaning an unfinished note is open. New empty notes go
     * to the top; notes loaded from history are appended in order.
     */
    private void addNote(AddNoteItem textNoteItem) {
        View addNotesView = new AddNotesView(this).render(textNoteItem);
        if (llNotes.getChildCount() > 0) {
            EditText etNote = (EditText) llNotes.findViewById(R.id.etCustomFieldValue);
            if (etNote.getText().toString().isEmpty() || etNote.isEnabled()) {
                Utils.snackBar(this, "Please enter Note value.", getWindow().getDecorView().findViewById(android.R.id.content), 2);
                Utils.hideSoftKeyboard(this);
                return;
            }
        }
        if (textNoteItem.getNote().isEmpty()) {
            llNotes.addView(addNotesView, 0);
        } else {
            llNotes.addView(addNotesView);
        }

    }

    public Task getCurrentTask() {
        return currentTask;
    }

    /**
     * Searches the nested lists for the entry with the current job id and renders the first match;
     * if none matches, nothing changes.
     */
    public void setCurrentTask(ArrayList<List<Task>> tasks) {
        for (List<Task> taskList : tasks) {
            for (Task task : taskList) {
                if (getCurrentTask().getJob_id().equals(task.getJob_id())) {
                    this.currentTask = task;
                    render();
                    return;
                }
            }
        }
    }

    public void removeNotes(View v) {
        llNotes.removeView(v);
    }

    /**
     * Request code 514 is for the camera and 515 for the gallery; onActivityResult compresses and
     * uploads the result of either.
     */
    public void selectImage() {
        if (imageUtils == null)
            imageUtils = new ImageUtils(this);
        imageUtils.showImageChooser(514, 515);
    }

    /**
     * Request codes 2 and 4 start the camera and the gallery once the permission is granted, and 3
     * and 5 go straight to compression. A denied or cancelled request only shows a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult" + requestCode);
        if (imageUtils == null)
            imageUtils = new ImageUtils(this);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (imageUtils == null) {
                imageUtils = new ImageUtils(this);
                imageUtils.setCameraRequestCode(512);
                imageUtils.setGalleryRequestCode(513);
            }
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
     * Compresses the picked image. A null path means the source could not be read. When captions
     * are enabled, the caption screen returns the image under 538; otherwise the image is uploaded
     * with an empty caption.
     */
    public void compressAndSaveImageBitmap() {
        try {
            if (imageUtils == null)
                imageUtils = new ImageUtils(this);

            String imagePath = imageUtils.compressImage();
            if (imagePath == null) {
                Utils.snackBar(this, "Could not read from source", getWindow().getDecorView().findViewById(android.R.id.content), 0);
            } else {
                if (currentTask.hasImagesCaption()) {
                    openAddCaptionsActivity(imagePath, 538);
                    return;
                }

                sendImageToServer(imagePath, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, "Could not read from source", getWindow().getDecorView().findViewById(android.R.id.content), 2);
        }
    }

    public void openAddCaptionsActivity(String imagePath, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("image", imagePath);
        bundle.putBoolean("required", currentTask.getAppOptionalField("images_caption").isMandatory());

        Intent intent = new Intent(this, EditImageActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * The item and its history entry are added first, so the image shows at once and counts toward
     * the completion check. Their indices are captured for the callbacks. With caching required
     * the entry is kept locally; otherwise it is marked UPLOADING, which makes isUploading block
     * completion until the request ends.
     */
    public void sendImageToServer(String imagePath, String captions) {
        addImageItems.add(new AddImageItem());
        final int position = addImageItems.size() - 1;
        addImageItems.get(position).setImage(imagePath);
        addImageItems.get(position).setCaptions(captions);
        currentTask.getTask_history().add(addImageItems.get(position).toTaskHistory());
        final int historyPosition = currentTask.getTask_history().size() - 1;
        if (AppManager.getInstance().isCachingRequired(this)) {
            insertCfAndUpdateDb(position, historyPosition, imagePath, captions);
        } else {
            addImageItems.get(position).setEvent(Constants.ActionEvent.UPLOADING);
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("type", "image_added")
                    .add("job_id", currentTask.getJob_id())
                    .add("extra_fields", captions)
                    .addFile("image", new File(imagePath))
                    .add("lat", LocationUtils.getLATITUDE(this))
                    .add("lng", LocationUtils.getLONGITUDE(this))
                    .build();

            RestClient.getApiInterface(this).addTaskDetails(params.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            // On success the server's inserted id replaces the history entry and
                            // the task is saved to Realm if it is stored there.
                            UniversalPojo responsePojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                            addImageItems.get(position).setId(responsePojo.getInsertedID());
                            addImageItems.get(position).setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                            currentTask.getTask_history().set(historyPosition, addImageItems.get(position).toTaskHistory());
                            addImagesAdapter.notifyDataSetChanged();

                            itemAdded("image_added");
                            reloadRelatedTask = true;
                            RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, currentTask);
                        }

                        @Override
                        public void failure(APIError error) {
                            try {
                                // A failure status that calls for caching keeps the image locally
                                // as if uploaded. Any other failure removes the item and its
                                // history entry and restores the required tag.
                                if (AppManager.getInstance().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode())) {
                                    addImageItems.get(position).setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                                    addImagesAdapter.notifyDataSetChanged();
                                    insertCfAndUpdateDb(position, historyPosition, imagePath, captions);
                                    return;
                                }
                                Utils.snackBar(TaskDetailsActivity.this, getString(R.string.failed_to_upload_image), getWindow().getDecorView().findViewById(android.R.id.content), 2);
                                addImageItems.remove(position);
                                addImagesAdapter.notifyDataSetChanged();
                                itemAdded("image_deleted");
                                currentTask.getTask_history().remove(historyPosition);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }


    /**
     * Gives the image a timestamp id, saves the task, and queues the image in Realm so a later
     * sync can upload it.
     */
    private void insertCfAndUpdateDb(int position, int historyPosition, String imagePath, String captions) {
        addImageItems.get(position).setId("" + System.currentTimeMillis());
        currentTask.getTask_history().set(historyPosition, addImageItems.get(position).toTaskHistory());
        RealmOperations.updateRealmDatabase(TaskDetailsActivity.this, currentTask);
        RealmOperations.insertImage(TaskDetailsActivity.this, "", "image_added", currentTask.getJob_id(), imagePath, "", captions);
    }

    /**
     * Request codes: 512 and 513 are custom-field images (camera and gallery) at
     * customFieldImageViewPosition, 514 and 515 are task images, 517 and 521 return an edited
     * custom field, 531 returns a related task, 533 follows the invoice screen, 538 returns a
     * captioned task image, 542 a captioned custom-field image, and 524 and 525 a scanned task or
     * custom-field barcode. Only 527 is looked at for a result that is not OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 512:
                    // Camera results for a custom field are compressed by that field's own view,
                    // found through customFieldImageViewPosition.
                    CustomFieldImageView cFIVCamera = getCustomFieldImageView();
                    if (cFIVCamera != null) {
                        cFIVCamera.compressAndSaveImageBitmap();
                    }
                    break;


                case 513:
                    CustomFieldImageView cFIMVGallery = getCustomFieldImageView();
                    if (cFIMVGallery != null) {
                        try {
                            // Gallery results are first copied from the returned URI into the
                            // field's working file, then compressed.
                            cFIMVGallery.imageUtils.copyFileFromUri(data.getData());
                            cFIMVGallery.compressAndSaveImageBitmap();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Utils.snackBar(this, "Could not read from source, please try again later", 0);
                        }
                    }
                    break;

                case 514:
                    compressAndSaveImageBitmap();
                    AppManager.getInstance().logFirebaseEvent("task_detail_add_image_camera");
                    break;

                case 515:
                    try {
                        imageUtils.copyFileFromUri(data.getData());
                        compressAndSaveImageBitmap();
                        AppManager.getInstance().logFirebaseEvent("task_detail_add_image_gallery");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.snackBar(this, "Problem in fetching image...", 0);
                    }
                    break;

                case 517: {
                    // The edited field replaces the stored one that has the same label. It takes
                    // over the old listener, and reflect() updates the row on screen with the new
                    // values.
                    CustomField customField = data.getParcelableExtra(CustomField.class.getName());
                    Log.e(TAG, "CustomField Received: " + customField.toString());
                    ArrayList<CustomField> customFieldArrayList = currentTask.getFields().getCustom_field();
                    for (int i = 0; i < customFieldArrayList.size(); i++) {
                        CustomField customField1 = customFieldArrayList.get(i);
                        if (customField1.getLabel().equals(customField.getLabel())) {
                            try {
                                customField.setListener(customField1.getListener());
                                customField.getListener().reflect(customField);
                                customFieldArrayList.set(i, customField);
                                Log.e(TAG, "CustomField Changed");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                break;

                case 521: {
                    CustomField customField = data.getParcelableExtra(CustomField.class.getName());
                    Log.e(TAG, "CustomField Received: " + customField.toString());
                    ArrayList<CustomField> customFieldArrayList = currentTask.getFields().getCustom_field();
                    for (int i = 0; i < customFieldArrayList.size(); i++) {
                        CustomField customField1 = customFieldArrayList.get(i);
                        if (customField1.getLabel().equals(customField.getLabel())) {
                            customField.setListener(customField1.getListener());
                            customField.getListener().reflect(customField);
                            customFieldArrayList.set(i, customField);
                            Log.e(TAG, "CustomField Changed");
                            break;
                        }
                    }
                }
                break;

                case 531:
                    // The related-tasks screen returns the task to show, which replaces the
                    // current one.
                    currentTask = data.getParcelableExtra(Task.class.getName());
                    render();
                    break;

                case 533:
                    render();
                    break;

                case 538:
                    sendImageToServer(data.getStringExtra("image"), data.getStringExtra("captions"));
                    break;

                case 542:
                    CustomFieldImageView cFIV = getCustomFieldImageView();
                    cFIV.uploadCustomFieldImage(data.getStringExtra("image"), data.getStringExtra("captions"));
                    break;

                case 524:
                    // A scanned task barcode arrives under "SCAN_RESULT" and is sent like a typed
                    // one.
                    sendBarcode(data.getStringExtra("SCAN_RESULT"));
                    break;

                case 525:
                    getCustomFieldBarcode().addBarcode(data.getStringExtra("SCAN_RESULT"));
                    break;

                default:
                    break;

            }
        } else {
            switch (requestCode) {
                case 527:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(this)) {
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads the view stored on the custom field at the saved index. It returns null when the list
     * is empty or when that field's view is not an image view.
     */
    private CustomFieldImageView getCustomFieldImageView() {
        ArrayList<CustomField> customFieldsList = currentTask.getFields().getCustom_field();
        if (customFieldsList != null && !customFieldsList.isEmpty()) {
            Object obj = customFieldsList.get(customFieldImageViewPosition).getView();
            return (obj instanceof CustomFieldImageView) ? (CustomFieldImageView) obj : null;
        } else return null;
    }

    public void setBarcodeRequestCode(int bRC) {
        barcodeRequestCode = bRC;
    }

    /**
     * Asks scan or type. A scan comes back under barcodeRequestCode: 525 for the custom field at
     * customFieldImageViewPosition, 524 for a task barcode.
     */
    public void selectBarcode() {
        new OptionsDialog.Builder(this).message(R.string.add_barcode).positiveButton(R.string.scan_text).negativeButton(R.string.type_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // Launches an external scanner by intent action; the result comes back
                        // under barcodeRequestCode.
                        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), barcodeRequestCode);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        // Typed barcodes for a custom field are handled by that field's view. Task
                        // barcodes get a text dialog whose submit sends the typed value.
                        if (barcodeRequestCode == 525) {
                            getCustomFieldBarcode().addBarcodeManually();
                            return;
                        }
                        View dialogView = LayoutInflater.from(TaskDetailsActivity.this).inflate(R.layout.text_inpu_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
                        final EditText input = (EditText) dialogView.findViewById(R.id.input);
                        new android.support.v7.app.AlertDialog.Builder(TaskDetailsActivity.this).setTitle(R.string.add_barcode).setView(dialogView)
                                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        sendBarcode(Utils.get(input));
                                    }
                                }).setNegativeButton(R.string.discard_text, null).show();
                    }
                }).build().show();
    }

    /**
     * Sends a task barcode as a "barcode_added" entry, as notes are sent. When caching is required,
     * or the failure calls for it, the entry is kept with an "offline" id for the sync, as notes are.
     */
    private void sendBarcode(String text) {
        // With caching required the barcode is kept offline straight away. Online, the row appears
        // only after the server returns an id, and a failure that does not call for caching leaves
        // no trace.
        final AddBarcodeItem barcodeItem = new AddBarcodeItem(text);
        if (AppManager.getInstance().isCachingRequired(this)) {
            keepBarcodeOffline(barcodeItem);
            return;
        }
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("type", "barcode_added")
                .add("job_id", currentTask.getJob_id())
                .add("text", text)
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).addTaskDetails(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                barcodeItem.setId(((UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class)).getInsertedID());
                currentTask.getTask_history().add(barcodeItem.toTaskHistory());
                RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, currentTask);
                showBarcode(barcodeItem);
                itemAdded("barcode_added");
            }

            @Override
            public void failure(APIError error) {
                if (AppManager.getInstance().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode())) {
                    keepBarcodeOffline(barcodeItem);
                }
            }
        });
    }

    /**
     * The "offline" prefix plus a timestamp marks the entry as local; the task is saved to Realm
     * and the row and required tag are updated as on success.
     */
    private void keepBarcodeOffline(AddBarcodeItem barcodeItem) {
        barcodeItem.setId("offline" + System.currentTimeMillis());
        currentTask.getTask_history().add(barcodeItem.toTaskHistory());
        RealmOperations.updateRealmDatabase(this, currentTask);
        showBarcode(barcodeItem);
        itemAdded("barcode_added");
    }

    /**
     * Barcodes are shown as plain text rows, in the order they were added.
     */
    private void showBarcode(AddBarcodeItem barcodeItem) {
        TextView tvBarcode = new TextView(this);
        tvBarcode.setText(barcodeItem.getNote());
        llBarcode.addView(tvBarcode);
    }

    /**
     * With caching required, the updated entry is added locally, the task saved, and the update
     * queued with the existing id. Online, the pad closes and the image shows a placeholder and
     * stops taking taps during the upload. Success stores the returned id; a failure restores taps
     * and, for cacheable statuses, falls back to the offline path.
     */
    private void updateUserSignature() {
        if (AppManager.getInstance().isCachingRequired(this)) {
            updateSignature("" + signatureInsertedId);
            RealmOperations.updateRealmDatabase(this, currentTask);
            RealmOperations.updateSignature(this, "signature_image_updated", currentTask.getJob_id(), acknowledgementImage.getAbsolutePath(), signatureInsertedId);
        } else {
            imgSignature.setBackground(ContextCompat.getDrawable(this, R.mipmap.image_placeholder));
            hideSignatureView();
            rlSignatureImage.setClickable(false);
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("type", "signature_image_updated")
                    .add("text", "")
                    .add("job_id", currentTask.getJob_id())
                    .add("id", signatureInsertedId)
                    .addFile("image", acknowledgementImage)
                    .add("lat", LocationUtils.getLATITUDE(this))
                    .add("lng", LocationUtils.getLONGITUDE(this))
                    .build();
            RestClient.getApiInterface(this).updateTaskDetail(params.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            UniversalPojo responsePojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                            signatureInsertedId = responsePojo.getInsertedID();
                            updateSignature(signatureInsertedId);
                            itemAdded("signature_image_updated");
                            RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, currentTask);

                        }

                        @Override
                        public void failure(APIError error) {
                            if (AppManager.getInstance().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode())) {
                                updateSignature("" + signatureInsertedId);
                                RealmOperations.updateRealmDatabase(TaskDetailsActivity.this, currentTask);
                                RealmOperations.updateSignature(TaskDetailsActivity.this, "signature_image_updated", currentTask.getJob_id(), acknowledgementImage.getAbsolutePath(), signatureInsertedId);
                            }
                            rlSignatureImage.setClickable(true);
                            imgSignature.setBackground(null);
                        }
                    });
        }
    }

    /**
     * Same flow as the update, but a first signature is sent as "signature_image_added"; success
     * also marks related tasks for reload.
     */
    private void sendUserSignature() {

        if (AppManager.getInstance().isCachingRequired(this)) {
            insertImage();
        } else {
            imgSignature.setBackground(ContextCompat.getDrawable(this, R.mipmap.image_placeholder));
            rlSignatureImage.setClickable(false);
            hideSignatureView();
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("type", "signature_image_added")
                    .add("job_id", currentTask.getJob_id())
                    .add("text", "")
                    .addFile("image", acknowledgementImage)
                    .add("app_id", null)
                    .add("lat", LocationUtils.getLATITUDE(this))
                    .add("lng", LocationUtils.getLONGITUDE(this))
                    .build();
            RestClient.getApiInterface(this).addTaskDetails(params.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            UniversalPojo universalPojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                            signatureInsertedId = universalPojo.getInsertedID();
                            Log.e("Signature Inserted Id", signatureInsertedId + "");
                            addSignature(signatureInsertedId);
                            itemAdded("signature_image_added");
                            RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, currentTask);
                            reloadRelatedTask = true;

                        }

                        @Override
                        public void failure(APIError error) {
                            if (AppManager.getInstance().isCachingRequired(TaskDetailsActivity.this, error.getStatusCode())) {
                                insertImage();
                            }
                            rlSignatureImage.setClickable(true);
                            imgSignature.setBackground(null);
                        }
                    });
        }
    }

    /**
     * An empty id marks the signature as offline; it is non-null, so the completion check treats
     * the task as signed. The image path is queued in Realm for a later upload.
     */
    private void insertImage() {
        signatureInsertedId = "";
        addSignature("" + signatureInsertedId);
        RealmOperations.updateRealmDatabase(this, currentTask);
        RealmOperations.updateSignature(this, "signature_image_added", currentTask.getJob_id(), acknowledgementImage.getAbsolutePath(), "");
    }

    /**
     * Appends an added-signature entry pointing at the local PNG, closes the pad and shows that
     * file. updateSignature below does the same with the updated type.
     */
    private void addSignature(String id) {
        TaskHistory taskHistoryItem = new TaskHistory();
        taskHistoryItem.setId(id);
        taskHistoryItem.setType("signature_image_added");
        taskHistoryItem.setDescription(acknowledgementImage.getAbsolutePath());
        currentTask.getTask_history().add(taskHistoryItem);
        hideSignatureView();
        showSignature(acknowledgementImage.getAbsolutePath());
    }

    private void updateSignature(String id) {
        TaskHistory taskHistoryItem = new TaskHistory();
        taskHistoryItem.setId(id);
        taskHistoryItem.setType("signature_image_updated");
        taskHistoryItem.setDescription(acknowledgementImage.getAbsolutePath());
        currentTask.getTask_history().add(taskHistoryItem);
        hideSignatureView();
        showSignature(acknowledgementImage.getAbsolutePath());
    }


    /**
     * Returns the view's drawing-cache bitmap, which the view itself owns; the caller compresses
     * it straight to a file.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return v.getDrawingCache();
    }

    /**
     * Remote signatures load through Picasso without the memory cache, so an updated image at the
     * same URL is fetched again. After display, a background thread downloads the URL once more to
     * fill signatureBitmap. Local paths are shown only if the file exists, and the file becomes
     * acknowledgementImage.
     */
    private void showSignature(final String image) {
        Log.e(TAG, "loadImage: " + image);
        if (image != null) {
            rlAddSignature.setVisibility(View.GONE);
            rlSignatureImage.setClickable(false);
            rlSignatureImage.setVisibility(View.VISIBLE);
            if (image.startsWith("http://") || image.startsWith("https://")) {
                Picasso.with(this).load(image).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.mipmap.image_placeholder).into(imgSignature, new Callback() {
                    @Override
                    public void onSuccess() {

                        // The shown signature accepts taps only when the task is still editable;
                        // tapping it reopens the pad.
                        rlSignatureImage.setClickable(currentTask.isEditable());
                        Log.e(TAG, "Image Load Success");
                        imgSignature.setBackground(null);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    URL url = new URL(image);
                                    InputStream in = url.openConnection().getInputStream();
                                    try {
                                        signatureBitmap = BitmapFactory.decodeStream(in);
                                    } finally {
                                        in.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        thread.start();

                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "Image Load Error");
                    }
                });
            } else {
                Log.e("Local Image", image);
                File file = new File(image);
                if (file.exists()) {
                    acknowledgementImage = file;
                    Picasso.with(this).load(file).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.mipmap.image_placeholder).into(imgSignature, new Callback() {
                        @Override
                        public void onSuccess() {
                            imgSignature.setBackground(null);
                            rlSignatureImage.setClickable(currentTask.isEditable());

                        }

                        @Override
                        public void onError() {

                        }
                    });
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    signatureBitmap = BitmapFactory.decodeFile(image, options);
                }
            }
        }
    }

    /**
     * Custom field views record their index here before starting an image or barcode request, so
     * that the result can be routed back to them.
     */
    public void setCustomFieldPosition(int position) {
        this.customFieldImageViewPosition = position;
    }

    /**
     * Same lookup as getCustomFieldImageView, but for a text view; the barcode custom field is
     * rendered as one.
     */
    private CustomFieldTextView getCustomFieldBarcode() {
        ArrayList<CustomField> customFieldsList = currentTask.getFields().getCustom_field();
        if (customFieldsList != null && !customFieldsList.isEmpty()) {
            Object obj = customFieldsList.get(customFieldImageViewPosition).getView();
            return (obj instanceof CustomFieldTextView) ? (CustomFieldTextView) obj : null;
        } else return null;
    }

    public void deleteCustomFieldImage(int position) {
        CustomFieldImageView cFIVDeleteImage = getCustomFieldImageView();
        if (cFIVDeleteImage != null) {
            cFIVDeleteImage.deleteImage(position);
        }

    }

    /**
     * Logs the attempt, runs the completion checks for the positive action only, and then asks for
     * confirmation when the "confirm" field is shown, or changes the status directly.
     */
    private void resolveAction(boolean positiveAction) {
        logFirebaseEvent(positiveAction);
        boolean readyToChange = true;
        if (positiveAction) {
            readyToChange = checkTaskForCompletion();
        }
        if (readyToChange) {
            AppOptionalField confirmPopUp = currentTask.getAppOptionalField("confirm");
            if (confirmPopUp != null && confirmPopUp.isShow()) {
                askUserToChangeTaskStatus(positiveAction);
            } else {
                performChangeTaskStatusAction(positiveAction);
            }
        }
    }

    /**
     * Logs the label of the status the action would move to, and whether the slider form is in
     * use.
     */
    private void logFirebaseEvent(boolean positiveAction) {
        int status = positiveAction ? currentTask.getNextPositiveStatus().passiveResourceId : currentTask.getNextNegativeStatus().passiveResourceId;
        Bundle bundle = new Bundle();
        bundle.putString("status", getString(status));
        bundle.putBoolean("is_slider_enable", currentTask.hasSliders());
        AppManager.getInstance().logFirebaseEvent("task_detail_view_task_status", bundle);
    }

    /**
     * Runs only when the next positive status is success; any other step is always allowed. It
     * counts notes, barcodes and images in the history, blocks while an image is uploading, and
     * checks each mandatory field. For example, a mandatory notes field with one "text_updated"
     * entry passes, because updated entries count too.
     */
    private boolean checkTaskForCompletion() {
        boolean isReadyToChange = true;
        int status = getNextPositiveActionStatus().value;
        if (status == Constants.TaskStatus.SUCCESSFUL.value) {
            boolean isAddNotesPassed = true;
            boolean isAddBarcodePassed = true;
            boolean isAddImagesPassed = true;
            boolean isAddSignaturePassed = true;
            boolean isCustomFieldPassed = true;
            boolean isUserSigned = signatureInsertedId != null;
            ArrayList<TaskHistory> history = currentTask.getTask_history();
            int noOfNotes = 0;
            int noOfBarcodes = 0;
            int noOfImages = 0;
            for (int i = 0; i < history.size(); i++) {
                switch (history.get(i).getType()) {
                    case "text_added":
                    case "text_updated": {
                        noOfNotes++;
                    }
                    break;
                    case "barcode_added":
                    case "barcode_updated": {
                        noOfBarcodes++;
                    }
                    break;

                    case "image_added": {
                        noOfImages++;
                    }
                    break;
                }
            }
            if (isUploading()) {
                Utils.snackBar(this, getString(R.string.please_wait_while_uploading_images_text), 2);
                resetSliders();
                isReadyToChange = false;
            } else {
                if (currentTask.hasAppOptionalField("notes")) {
                    AppOptionalField field = currentTask.getAppOptionalField("notes");
                    boolean isMandatory = field.isMandatory();
                    if (isMandatory && noOfNotes <= 0) {
                        isAddNotesPassed = false;
                    }
                }
                if (currentTask.hasAppOptionalField("barcode")) {
                    AppOptionalField field = currentTask.getAppOptionalField("barcode");
                    boolean isMandatory = field.isMandatory();
                    if (isMandatory && noOfBarcodes <= 0) {
                        isAddBarcodePassed = false;
                    }
                }

                if (currentTask.hasAppOptionalField("images")) {
                    AppOptionalField field = currentTask.getAppOptionalField("images");
                    boolean isMandatory = field.isMandatory();
                    if (isMandatory && noOfImages <= 0) {
                        isAddImagesPassed = false;
                    }
                }

                if (currentTask.hasAppOptionalField("signature")) {
                    AppOptionalField appOptionalField = currentTask.getAppOptionalField("signature");
                    boolean isMandatory = appOptionalField.isMandatory();
                    if (isMandatory && !isUserSigned) {
                        isAddSignaturePassed = false;
                    }
                }

                ArrayList<String> requiredCustomFields = null;
                if (currentTask.hasCustomFields()) {
                    requiredCustomFields = new ArrayList<>();
                    for (CustomField customField : currentTask.getFields().getCustom_field()) {
                        // An incomplete custom field fails the check; a non-neutral status
                        // message, such as an upload in progress, is appended to its name in the
                        // dialog.
                        if (customField.isInComplete()) {
                            isCustomFieldPassed = false;
                            Constants.ActionEvent status1 = customField.getStatus();
                            String statusText = "";
                            if (status1 != null && status1 != Constants.ActionEvent.NONE && status1 != Constants.ActionEvent.SUCCESSFUL) {
                                statusText = " (" + status1.getMessage() + ")";
                            }
                            String assign = Utils.assign(customField.getDisplayName(), getString(R.string.custom_field_text));
                            requiredCustomFields.add(assign + statusText);
                        }
                        if (customField.needsUpdate()) {
                            // Fields that need an update are format-checked on the value
                            // Utils.assign derives from the updated value, fleet data and data.
                            // Empty values skip the email, URL and phone checks.
                            String data = Utils.assign(customField.getUpdatedValue(), "", Utils.assign(customField.getFleet_data(), customField.getData()));
                            try {
                                String value = null;
                                switch (customField.getData_type()) {
                                    case "Email":
                                        if (!data.isEmpty()) {
                                            if (!Utils.isEmailValid(data)) {
                                                value = "Invalid email";
                                            }
                                        }
                                        break;
                                    case "URL":
                                        if (!data.isEmpty()) {
                                            if (!Utils.isUrlValid(data)) {
                                                value = "Invalid URL";
                                            }
                                        }
                                        break;
                                    case "Telephone":
                                        if (!data.isEmpty()) {
                                            if (!Utils.isValidPhoneNumber(data)) {
                                                value = "Invalid phone number";
                                            }
                                        }
                                        break;
                                }
                                if (value != null) {
                                    isCustomFieldPassed = false;
                                    String assign = Utils.assign(customField.getDisplayName(), getString(R.string.custom_field_text));
                                    requiredCustomFields.add(assign + "(" + value + ")");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                isReadyToChange = isAddNotesPassed && isAddBarcodePassed && isAddImagesPassed && isAddSignaturePassed && isCustomFieldPassed;
                if (!isReadyToChange) {
                    TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(this);
                    builder.message(getString(R.string.fields_mandatory_text));
                    if (!isAddNotesPassed) {
                        builder.add(getString(R.string.add_notes), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                    if (!isAddBarcodePassed) {
                        builder.add(getString(R.string.add_barcode), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                    if (!isAddImagesPassed) {
                        builder.add(getString(R.string.add_images), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                    if (!isAddSignaturePassed) {
                        builder.add(getString(R.string.add_signature), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

                    }
                    if (!isCustomFieldPassed) {
                        builder.add(getString(R.string.custom_fields_text), requiredCustomFields.toArray(new String[requiredCustomFields.size()]),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                    }
                    // Expands the sheet so that the missing fields can be reached once the dialog
                    // closes; closing the dialog resets the slider.
                    if (getBottomSheetBehaviour() != null) {
                        getBottomSheetBehaviour().setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    builder.itemBullet('*').subItemBullet('-').listener(new TaskMandatoryFieldsDialog.Listener() {
                        @Override
                        public void performPostAlertAction(Bundle backpack) {
                            resetSliders();
                        }
                    }).build().show();

                }
            }
        }
        return isReadyToChange;
    }

    /**
     * Returns true as soon as any item is UPLOADING; an empty list returns false.
     */
    public boolean isUploading() {
        boolean isUploading = false;
        for (AddImageItem addImageItem : addImageItems) {
            if (addImageItem.getEvent() == Constants.ActionEvent.UPLOADING) {
                isUploading = true;
            } else isUploading = false;
            if (isUploading) break;
        }
        return isUploading;
    }

    /**
     * Confirms the status change. Declining resets the slider, because the drag has already moved
     * it to an end.
     */
    public void askUserToChangeTaskStatus(boolean isPositive) {
        new ConfirmationDialog.Builder(this).listener(new ConfirmationDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
                performChangeTaskStatusAction(isPositive);
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
                resetSliders();
            }
        }).build().show();

    }

    /**
     * A negative action that would cancel or fail the task needs a reason: the preset list when
     * AppManager has reasons and the task enables them, otherwise a free-text dialog. Every other
     * action is sent with an empty reason.
     */
    public void performChangeTaskStatusAction(boolean isPositive) {
        boolean showReason = false;
        if (!isPositive) {
            showReason = checkTaskForFailure();
        }

        if (showReason) {
            if (appManager.getReasonSize() && getCurrentTask().isDeliveryReason()) {
                showReasions();
            } else {
                addReasonDialog();
            }
        } else {
            sendLocationAndChangeTaskStatus(isPositive, "");
        }
    }

    /**
     * Collects a name and a contact number before completion. The positive button's handler is
     * replaced after show() so that validation errors keep the dialog open. Valid input is saved
     * as name, ":::" and number, for example "front desk:::5550100", and the positive action then
     * continues whether the save succeeds or fails.
     */
    private void addAdditionalDetails(final String customField) {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.add_additional_info));

        View dialogView = LayoutInflater.from(this).inflate(R.layout.delivery_text_additional_layout, (ViewGroup) getWindow().getDecorView().getRootView(), false);
        final EditText name = (EditText) dialogView.findViewById(R.id.ed_name);
        final EditText contact = (EditText) dialogView.findViewById(R.id.ed_contact);
        name.setHint(getString(R.string.add_name));
        name.setTypeface(Font.getRegular(this));
        contact.setHint(getString(R.string.add_contact_no));
        contact.setTypeface(Font.getRegular(this));
        dialogBuilder.setView(dialogView);
        Utils.showSoftKeyboard(this);
        dialogBuilder.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        dialogBuilder.setNegativeButton(R.string.discard_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.hideSoftKeyboard(TaskDetailsActivity.this, name);
                dialog.cancel();
                resetSliders();
            }
        });

        final android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        dialog.setCanceledOnTouchOutside(false);

        Button positiveButton = dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = name.getText().toString().trim();
                String contactNo = contact.getText().toString().trim();
                if (inputText.isEmpty()) {
                    name.setError(getString(R.string.please_add_text_to_proceed_text));
                    return;
                }
                if (TextUtils.isEmpty(contactNo)) {
                    contact.setError(getString(R.string.please_add_contact_to_proceed_text));
                } else if (!Utils.isValidPhoneNumber(contactNo)) {
                    contact.setError(getString(R.string.invalid_phone_number));
                } else {
                    Utils.hideSoftKeyboard(TaskDetailsActivity.this, name);
                    performSaveAction(customField, inputText + ":::" + contactNo, true);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A chosen preset reason is sent with the negative status change.
     */
    private void showReasions() {
        new CancelDialog.Builder(this).listener(new CancelDialog.Listener() {
            @Override
            public void performPositiveAction(String reason) {
                sendLocationAndChangeTaskStatus(false, reason);
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
            }
        }).build().show();
    }

    /**
     * Free-text reason dialog. Discarding logs the cancellation and resets the slider; an empty
     * submit shows an error and keeps the dialog open.
     */
    public void addReasonDialog() {

        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.add_a_reason_text));

        View dialogView = LayoutInflater.from(this).inflate(R.layout.text_inpu_password, (ViewGroup) getWindow().getDecorView().getRootView(), false);
        final EditText input = (EditText) dialogView.findViewById(R.id.input);
        input.setHint(getString(R.string.add_a_reason_text));
        input.setTypeface(Font.getRegular(this));
        dialogBuilder.setView(dialogView);
        Utils.showSoftKeyboard(this);
        dialogBuilder.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        dialogBuilder.setNegativeButton(R.string.discard_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.hideSoftKeyboard(TaskDetailsActivity.this, input);

                Bundle bundle = new Bundle();
                bundle.putString("status", getString(getCurrentTask().getNextNegativeStatus().passiveResourceId));
                AppManager.getInstance().logFirebaseEvent("task_failed_reason_cancelled", bundle);

                dialog.cancel();
                resetSliders();
            }
        });

        final android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        dialog.setCanceledOnTouchOutside(false);
        // replaces the default positive handler so the dialog stays open on empty input
        Button positiveButton = dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = input.getText().toString().trim();
                if (inputText.isEmpty()) {
                    input.setError(getString(R.string.please_add_text_to_proceed_text));
                } else {
                    Utils.hideSoftKeyboard(TaskDetailsActivity.this, input);
                    Bundle bundle = new Bundle();
                    bundle.putString("status", getString(getCurrentTask().getNextNegativeStatus().passiveResourceId));
                    AppManager.getInstance().logFirebaseEvent("task_failed_reason_submitted", bundle);

                    sendLocationAndChangeTaskStatus(false, inputText);
                    dialog.dismiss();
                }
            }
        });
    }


    public void sendLocationAndChangeTaskStatus(boolean isPositive, String reason) {
        long lastTimestamp = PathUploadReceiver.getLastLocationUpdated(TaskDetailsActivity.this);
        // If the last location upload is more than 5 seconds old, the loading state is shown and
        // PathUploadReceiver is handed the action and the reason to retrieve paths first. For
        // example, an upload 3 seconds ago changes the status at once.
        if (System.currentTimeMillis() - lastTimestamp > 5000) {
            showLoading(true);
            Prefs.with(this).save("hit_in_progress", false);
            PathUploadReceiver.retrievePaths(this, isPositive, reason);
        } else {
            changeTaskStatus(isPositive, reason, false);
        }
    }

    /**
     * Hiding the loading state goes back through manageActionButtonsVisibility, so the correct
     * button or slider returns.
     */
    public void showLoading(boolean show) {
        if (show) {
            rlPositiveAction.setVisibility(View.GONE);
            btnNegativeAction.setVisibility(View.GONE);
            tvLoadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            manageActionButtonsVisibility();
            tvLoadingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Checks if user needs to add some reason to proceed for a particular status change.
     *
     * @return true if task is going to be marked as failed or canceled.
     * false if not
     */
    private boolean checkTaskForFailure() {
        int status = currentTask.getNextNegativeStatus().value;
        return status == Constants.TaskStatus.CANCELED.value || status == Constants.TaskStatus.FAILED.value;
    }

    /**
     * A location-update error re-renders, offers a retry that restarts from
     * sendLocationAndChangeTaskStatus, and logs the failed API. Otherwise the target status is
     * chosen from the action, the caching path may handle it locally, and if not the change is
     * posted with custom fields attached only when completing.
     */
    public void changeTaskStatus(final boolean isPositive, final String reason, boolean errorInLocationUpdate) {

        if (!errorInLocationUpdate) {
            final int intendedStatus;
            if (isPositive) {
                intendedStatus = getNextPositiveActionStatus().value;
            } else {
                intendedStatus = currentTask.getNextNegativeStatus().value;
            }

            if (!isCachingRequired(intendedStatus, isPositive, reason)) {
                CommonParams commonParams = new CommonParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(this))
                        .add("job_status", intendedStatus)
                        .add("job_id", currentTask.getJob_id())
                        .add("reason", reason)
                        .add("custom_fields", getUpdatableCustomFields(intendedStatus))
                        .add("lat", LocationUtils.getLATITUDE(this))
                        .add("version", "v2")
                        .add("is_reason_enabled", "1")
                        .add("lng", LocationUtils.getLONGITUDE(this))
                        .build();

                RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(this) {
                            @Override
                            public void success(CommonResponse commonResponse) {
                                // An incomplete pickup stops the change; if the server names the
                                // pickup job, the user can open it, and cancelling restores the
                                // buttons.
                                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.PICK_UP_INCOMPLETE) {
                                    final UniversalPojo universalPojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                                    String pickupJobId = universalPojo.getJob_id();
                                    if (pickupJobId != null) {
                                        new OptionsDialog.Builder(TaskDetailsActivity.this).message(commonResponse.getMessage()).positiveButton(R.string.go_to_pickup_text).negativeButton(R.string.cancel_text)
                                                .listener(new OptionsDialog.Listener() {
                                                    @Override
                                                    public void performPositiveAction(int purpose, Bundle backpack) {
                                                        getTaskById(pickupJobId);
                                                    }

                                                    @Override
                                                    public void performNegativeAction(int purpose, Bundle backpack) {
                                                        showLoading(false);
                                                        resetSliders();
                                                    }
                                                }).build().show();
                                    }
                                    return;
                                }
                                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                                    Utils.snackBar(TaskDetailsActivity.this, commonResponse.getMessage(), 0);
                                    taskDeleted = true;
                                    return;
                                }
                                // Only a completion response carries the earnings report, which
                                // updateTask and openEarningsActivity then use.
                                if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value) {
                                    jobEarningsReport = (JobEarningsReport) commonResponse.toResponseModel(JobEarningsReport.class);
                                }
                                // Accepting or declining moves the task out of this list, so the
                                // caller reloads and the task is left out of the returned results.
                                if (intendedStatus == Constants.TaskStatus.ACCEPTED.value
                                        || intendedStatus == Constants.TaskStatus.DECLINED.value) {
                                    taskDeleted = true;
                                    reloadTasksList = true;
                                    reloadRelatedTask = true;
                                }
                                // With exactly two related tasks, the next related view has to
                                // fetch fresh data instead of swapping to the stale copy.
                                if (parentTasksList.size() == 2)
                                    reloadRelatedTask = true;
                                updateTask(intendedStatus);
                                RealmOperations.updateTaskIfExist(TaskDetailsActivity.this, currentTask);
                            }


                            @Override
                            public void failure(APIError error) {
                                final Activity context = TaskDetailsActivity.this;
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every failure re-renders first, which resets the slider
                                        // and buttons from the unchanged task.
                                        render();
                                    }
                                });
                                Codes.StatusCode code = Codes.StatusCode.get(error.getStatusCode());
                                switch (code) {
                                    // A network error with caching enabled is applied locally
                                    // and queued for sync, as offline. Without caching it is
                                    // only reported.
                                    case NETWORK_ERROR:
                                        if (!AppManager.getInstance().isCachingEnable(TaskDetailsActivity.this)) {
                                            Utils.snackBar(context, error.getMessage(), 0);
                                            return;
                                        }
                                        TaskDetailsActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateTask(intendedStatus);
                                                RealmOperations.updateRealmDatabase(TaskDetailsActivity.this, currentTask);
                                                RealmOperations.insertPendingAction(TaskDetailsActivity.this, currentTask.getJob_id(), "" + getUpdatableCustomFields(intendedStatus), intendedStatus, reason);
                                            }
                                        });
                                        break;
                                    default:
                                        Utils.snackBar(context, error.getMessage(), 0);
                                        break;
                                }
                            }
                        });
            }
        } else {
            final Activity context = TaskDetailsActivity.this;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
            new AlertDialog.Builder(this).message(getString(R.string.remote_server_failed_error)).button(R.string.retry_text).listener(new AlertDialog.Listener() {
                @Override
                public void performPostAlertAction(int purpose, Bundle backpack) {
                    sendLocationAndChangeTaskStatus(isPositive, reason);
                }
            }).build().show();
            Bundle bundle = new Bundle();
            bundle.putString("api", "update_fleet_location");
            AppManager.getInstance().logFirebaseEvent("api_failure", bundle);
        }
    }

    /**
     * Applies only when caching is enabled. Offline, accepting or starting with an unfinished
     * cached pickup stops and offers the pickup, and nothing is queued. Accepting with a cached
     * delivery queues that delivery too; then this task is updated and queued. Online with pending
     * actions, those are synced together with this one. Returning true skips the direct request.
     */
    private boolean isCachingRequired(int intendedStatus, boolean isPositive, String reason) {
        if (AppManager.getInstance().isCachingEnable(TaskDetailsActivity.this)) {
            if (!NetworkUtils.isDeviceOnline(TaskDetailsActivity.this)) {
                if ((intendedStatus == Constants.TaskStatus.ACCEPTED.value || intendedStatus == Constants.TaskStatus.STARTED.value) && currentTask.hasPickup()) {
                    Task pickupTask = getPickupTask(currentTask.getPickupJobId());
                    if (pickupTask != null && !pickupTask.isCompleted()) {
                        render();
                        askUserToGoToPickup(pickupTask);
                        return true;
                    }
                }

                if (intendedStatus == Constants.TaskStatus.ACCEPTED.value && currentTask.hasDelivery()) {
                    Task task = getDeliveryTask(currentTask.getDelivery_job_id());
                    // A delivery that is not cached is accepted by the server with its pickup.
                    if (task != null) {
                        task.setJob_status("" + intendedStatus);
                        RealmOperations.updateRealmDatabase(TaskDetailsActivity.this, task);
                        RealmOperations.insertPendingAction(TaskDetailsActivity.this, task.getJob_id(), "" + getUpdatableCustomFields(intendedStatus), intendedStatus, reason);
                    }
                }

                updateTask(intendedStatus);
                RealmOperations.updateRealmDatabase(TaskDetailsActivity.this, currentTask);
                RealmOperations.insertPendingAction(TaskDetailsActivity.this, currentTask.getJob_id(), "" + getUpdatableCustomFields(intendedStatus), intendedStatus, reason);
                return true;
            } else if (RealmOperations.isPending(TaskDetailsActivity.this)) {
                RealmOperations.syncPendingTask(TaskDetailsActivity.this, isPositive, reason);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a JSON array only for completion; for example, one changed field gives
     * [{"custom_field_label": label, "data": value}]. It returns null for other statuses or when
     * no field needs an update. Each sent value is also stored as the field's fleet data.
     */
    private JSONArray getUpdatableCustomFields(int intendedStatus) {
        JSONArray updatableCustomFields = null;
        Log.e(TAG, "getUpdatableCustomFields");
        if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value) {
            updatableCustomFields = new JSONArray();
            if (currentTask.hasCustomFields()) {
                for (CustomField customField : currentTask.getFields().getCustom_field()) {
                    if (customField.needsUpdate()) {
                        try {
                            String label = customField.getLabel();
                            String data = Utils.assign(customField.getUpdatedValue(), "", Utils.assign(customField.getFleet_data(), customField.getData()));
                            JSONObject jCustomField = new JSONObject();
                            jCustomField.put("custom_field_label", label);
                            jCustomField.put("data", data);
                            customField.setFleet_data(data);
                            updatableCustomFields.put(jCustomField);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Log.e(TAG, "getUpdatableCustomFields: Pending Custom Fields: " + updatableCustomFields);
            if (updatableCustomFields.length() == 0) updatableCustomFields = null;
        }
        return updatableCustomFields;
    }

    /**
     * A task already in queuedTasks is swapped in directly, and a copy of the current task takes
     * its place in the queue. Otherwise it is read from Realm when caching is required, or fetched
     * from the server; the fetch queues a copy of the current task before replacing it.
     */
    private void getTaskById(String jobId) {
        Log.e(TAG, "getTaskById: " + jobId);
        Task task = null;
        for (Task task2 : queuedTasks) {
            if (Utils.assign(task2.getJob_id()).equals(Utils.assign(jobId))) {
                task = task2;
                break;
            }
        }

        Gson gson = new Gson();
        if (task != null) {
            Task task1 = gson.fromJson(gson.toJson(currentTask), Task.class);
            queuedTasks.add(task1);
            currentTask = task;
            queuedTasks.remove(task);
            render();
        } else if (AppManager.getInstance().isCachingRequired(this)) {
            Realm realm = RealmOperations.getRealmInstance(this);
            RealmResults<RealmTask> realmResults = realm.where(RealmTask.class).equalTo("taskId", jobId).findAll();
            if (realmResults != null && !realmResults.isEmpty()) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(realmResults.get(0).getTask());
                    Log.i("realm task", "==" + realmResults.get(0).getTask());
                    currentTask = new Gson().fromJson(obj.toString(), new TypeToken<Task>() {
                    }.getType());
                    render();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Utils.snackBar(this, getString(R.string.not_connected_to_internet_text), 0);
            }
        } else {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("job_id", jobId).build();
            RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            Task[] tasks = (Task[]) commonResponse.toResponseModel(Task[].class);
                            if (tasks != null && tasks.length > 0) {
                                try {
                                    String s = gson.toJson(currentTask);
                                    Task task1 = gson.fromJson(s, Task.class);
                                    queuedTasks.add(task1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                currentTask = tasks[0];
                            }
                            render();
                        }

                        @Override
                        public void failure(APIError error) {

                        }
                    });
        }
    }

    /**
     * Replaces the current task with the first task the server returns and renders it; an empty
     * result or a failure changes nothing.
     */
    private void getTaskFromServer(String jobId) {
        Log.e(TAG, "getTaskFromServer: " + jobId);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", jobId).build();
        RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        Task[] tasks = (Task[]) commonResponse.toResponseModel(Task[].class);
                        if (tasks.length > 0) {
                            currentTask = tasks[0];
                            render();
                        }
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    /**
     * Stores the new status as a string and appends a "state_changed" history entry stamped with
     * the current UTC time. It then fetches the invoice or opens earnings as applicable, and
     * either leaves the screen or re-renders.
     */
    public void updateTask(int intendedStatus) {
        currentTask.setJob_status("" + intendedStatus);
        TaskHistory taskHistoryItem = new TaskHistory();
        taskHistoryItem.setType("state_changed");
        // getTaskStatus() runs after setJob_status, so the history text describes the new status.
        taskHistoryItem.setDescription(getString(getTaskStatus()) + " " + getString(R.string.at_text));
        String date = DateUtils.getInstance().getFormattedDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        date = DateUtils.getInstance().convertToUTC(date);
        taskHistoryItem.setCreation_datetime(date);
        currentTask.getTask_history().add(taskHistoryItem);

        boolean isInvoiceAvailable = currentTask.isSuccessful() && (currentTask.hasInvoice(this));
        Log.i("isInvoiceAvailable", "==" + isInvoiceAvailable);
        if (isInvoiceAvailable) {
            showInvoice();
        }

        // Earnings open only for a finished task with a report and no invoice, and only when the
        // report has driver or customer formula fields or ratings are enabled.
        if (currentTask.isCompleted() && jobEarningsReport != null && !isInvoiceAvailable && (jobEarningsReport.hasFormulaFields() || jobEarningsReport.hasCustomerFormulaFields() || currentTask.isRatingAndCommentEnable())) {

            if (currentTask.getDriverJobTotal() != null)
                currentTask.setDriver_job_total(jobEarningsReport.getTotal_fields());
            openEarningsActivity(true); //showing task Earning activity
        }

        // A finished task with no linked delivery leaves the screen unless an invoice is coming;
        // showInvoice then decides once the extras arrive.
        if (currentTask.isCompleted() && !currentTask.hasDelivery()) {
            if (!isInvoiceAvailable) {
                performBackAction();
            } else render();
        } else {
            render();
        }

        if ((currentTask.getTaskType() == Constants.TaskType.PICK_UP && currentTask.hasDelivery())
                || (currentTask.getTaskType() == Constants.TaskType.DELIVERY && currentTask.hasPickup())) {
            reloadTasksList = true;
        }
    }

    /**
     * Reads the first cached task with this id from Realm and parses its stored JSON; it returns
     * null when none is cached or parsing fails. getDeliveryTask below does the same.
     */
    private Task getPickupTask(String taskId) {
        Realm realm = RealmOperations.getRealmInstance(TaskDetailsActivity.this);
        RealmResults<RealmTask> realmResults = realm.where(RealmTask.class).equalTo("taskId", taskId).findAll();
        if (realmResults != null && !realmResults.isEmpty()) {
            JSONObject obj;
            try {
                obj = new JSONObject(realmResults.get(0).getTask());
                Log.i("realm task", "==" + realmResults.get(0).getTask());
                return new Gson().fromJson(obj.toString(), new TypeToken<Task>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private Task getDeliveryTask(String taskId) {
        Realm realm = RealmOperations.getRealmInstance(TaskDetailsActivity.this);
        RealmResults<RealmTask> realmResults = realm.where(RealmTask.class).equalTo("taskId", taskId).findAll();
        if (realmResults != null && !realmResults.isEmpty()) {
            JSONObject obj;
            try {
                obj = new JSONObject(realmResults.get(0).getTask());
                Log.i("realm task", "==" + realmResults.get(0).getTask());
                return new Gson().fromJson(obj.toString(), new TypeToken<Task>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Offered when an offline accept or start meets an unfinished pickup; going there swaps the
     * screen to the pickup task.
     */
    private void askUserToGoToPickup(final Task pickupTask) {
        new OptionsDialog.Builder(this).message(getString(R.string.pickup_not_completed)).positiveButton(R.string.go_to_pickup_text).negativeButton(R.string.cancel_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        currentTask = pickupTask;
                        render();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        showLoading(false);
                        resetSliders();
                    }
                }).build().show();
    }

    /**
     * An open signature pad is closed first and the screen stays. Otherwise the queued tasks and
     * the current task, unless deleted, are returned together with the reload flags.
     */
    public void performBackAction() {
        Utils.hideSoftKeyboard(this);
        if (vSignatureView.getVisibility() == View.VISIBLE) {
            hideSignatureView();
            return;
        }
        completedTasks.addAll(queuedTasks);
        if (!taskDeleted) {
            completedTasks.add(currentTask);
        }
        Bundle extras = new Bundle();
        extras.putParcelableArrayList(Task.class.getName(), completedTasks);
        extras.putBoolean("reload_tasks_list", reloadTasksList);
        extras.putBoolean("update_all_data", taskDeleted);
        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        supportFinishAfterTransition();
    }

    /**
     * Any task notification marks the caller's list for reload. A notification for this job closes
     * a sub-task or checklist screen on top; a deletion leaves after 3 seconds and any other
     * change refetches the task. Notifications for other jobs mark related tasks for reload.
     */
    @Override
    public void onTaskStatusChanged(int purpose, Bundle backpack) {
        reloadTasksList = true;
        if (backpack != null) {
            AppNotification appNotification = backpack.getParcelable(AppNotification.class.getName());
            if (appNotification != null && appNotification.getJob_id() == Utils.toInt(currentTask.getJob_id())) {
                if (AppManager.getInstance().getActivity() instanceof SubTaskActivity) {
                    SubTaskActivity subTaskActivity = (SubTaskActivity) AppManager.getInstance().getActivity();
                    subTaskActivity.performBackAction();
                } else if (AppManager.getInstance().getActivity() instanceof CheckListActivity) {
                    CheckListActivity checkListActivity = (CheckListActivity) AppManager.getInstance().getActivity();
                    checkListActivity.performBackAction();
                }
                if (appNotification.getFlag() == Constants.NotificationFlags.JOB_DELETED) {
                    taskDeleted = true;
                    Utils.snackBar(this, "This job has been deleted.", 0);
                    new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            AppManager.getInstance().dismissNotificationDialog();
                            performBackAction();
                        }
                    }.start();
                } else {
                    getTaskFromServer(currentTask.getJob_id());
                }
            } else {
                reloadRelatedTask = true; // a related task changed, reload it on next view

            }
        }
    }

    @Override
    protected void onPause() {
        // AppManager is told of pause and resume, and resume also registers this screen for task
        // notifications.
        AppManager.getInstance().pause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().resume(this);
        AppManager.getInstance().registerTaskNotificationListener(this);

    }

    /**
     * Picks the first returned task whose id differs from the current one. If none differs, the
     * current task stays and is re-rendered; a parse error only shows a snackbar.
     */
    public void getRelatedTask() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("pickup_delivery_relationship", currentTask.getPickupDeliveryRelationship())
                .add("job_id", currentTask.getJob_id())
                .build();

        RestClient.getApiInterface(this).getRelatedTask(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        try {
                            Task[] task = (Task[]) commonResponse.toResponseModel(Task[].class);
                            ArrayList<Task> relatedtasks = new ArrayList<Task>(Arrays.asList(task));
                            for (Task task1 : relatedtasks) {
                                if (!currentTask.getJob_id().equals(task1.getJob_id())) {
                                    currentTask = task1;
                                    break;
                                }
                            }
                            render();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.snackBar(TaskDetailsActivity.this, "Failed to parse response", getWindow().getDecorView().findViewById(android.R.id.content), 0);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * Fetches the directions JSON for the two points in the background. onPostExecute runs on the
     * main thread, draws the path when a response came back, and fits the camera even when it did
     * not.
     */
    private class GetRouteTask extends AsyncTask<Void, Void, String> {
        LatLng source;
        LatLng destination;
        String response = "";
        String url;

        public GetRouteTask(LatLng source, LatLng destination) {
            this.source = source;
            this.destination = destination;
            url = MapUtils.makeDirectionsURL(source, destination);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... noUse) {
            HttpRequester httpRequester = new HttpRequester();
            return httpRequester.getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Log.e(TAG, "Directions url:" + url);
                Log.e(TAG, "Directions url:" + url);
                getPath(result, source, destination);
            }
            moveMapCameraPosition(true);
        }
    }

    /**
     * Decodes the overview polyline of the first route and joins consecutive points; three decoded
     * points add the pairs (0,1) and (1,2). A response without routes throws and leaves the map
     * without a line.
     */
    private synchronized void getPath(String result, LatLng fromPos, LatLng destination) {
        try {
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            if ("OK".equalsIgnoreCase(status)) {
                json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
            }

            JSONArray array = json.getJSONArray("routes");
            JSONObject routes = array.getJSONObject(0);
            JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
            String encodedString = overviewPolylines.getString("points");
            List<LatLng> list = MapUtils.decodeDirectionsPolyline(encodedString);
            PolylineOptions options = new PolylineOptions().width(8).color(ContextCompat.getColor(TaskDetailsActivity.this, R.color.accent));
            for (int z = 0; z < list.size() - 1; z++) {
                LatLng src = list.get(z);
                LatLng dest = list.get(z + 1);
                options.add(new LatLng(src.latitude, src.longitude),
                        new LatLng(dest.latitude, dest.longitude));
            }
            googleMap.addPolyline(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the required tags in step after an item is added or removed. A deletion shows the tag
     * again only when nothing of that kind is left and the field is mandatory.
     */
    public void itemAdded(String type) {
        switch (type) {
            case "text_added":
            case "text_updated": {
                tvNotesRequired.setVisibility(tvNotesRequired.getVisibility() == View.VISIBLE ? View.GONE : View.GONE);
            }
            break;
            case "text_deleted": {
                if (llNotes.getChildCount() == 0) {
                    tvNotesRequired.setVisibility(
                            currentTask.getAppOptionalField("notes").isMandatory() ? View.VISIBLE :
                                    View.GONE);
                }
            }
            break;
            case "barcode_added":
            case "barcode_updated": {
                tvBarCodesRequired.setVisibility(tvBarCodesRequired.getVisibility() == View.VISIBLE ? View.GONE :
                        View.GONE);
            }
            break;
            case "barcode_deleted": {
                if (llBarcode.getChildCount() == 0) {
                    tvBarCodesRequired.setVisibility(currentTask.getAppOptionalField("barcode").isMandatory() ? View.VISIBLE : View.GONE);
                }
            }
            break;

            case "signature_image_added":
            case "signature_image_updated": {
                tvSignatureRequired.setVisibility(tvSignatureRequired.getVisibility() == View.VISIBLE ? View.GONE :
                        View.GONE);
            }
            break;

            case "image_added":
            case "image_updated": {
                tvImagesRequired.setVisibility(View.GONE);
            }
            break;
            case "image_deleted": {
                if (llImages.getVisibility() == View.GONE) {
                    tvImagesRequired.setVisibility(currentTask.getAppOptionalField("images").isMandatory() ? View.VISIBLE :
                            View.GONE);
                }
            }
            break;
        }
    }

    /**
     * Animates the camera back to the last known position, using the zoom and tilt from updateMap.
     */
    private void moveToCurrentPosition() {
        LatLng currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).zoom(13f).tilt(41.25f).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Runs on every change, including the setProgress calls made by the snapping and resetting
        // code.
        onSlide(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the released thumb: above 80 goes to 100 (positive), below 20 goes to 0
        // (negative), anything else goes back to 50. For example, 85 completes and 60 resets.
        if (seekBar.getProgress() > 80) {
            seekBar.setProgress(100);
        } else if (seekBar.getProgress() < 20) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(50);
        }
        onSlideCompleted(seekBar.getProgress());
    }

    private TextView tvBackSignature;
    private TextView tvCancelSignature;

    /**
     * With both directions, the banner fades in with the distance from the centre: 75 gives
     * (25/100)*2 = 0.5 and 0 gives 1.0. With the positive direction only, the alpha is
     * progress/100, for example 60 gives 0.6, and the thumb cannot go below 5. A progress of
     * exactly 50 leaves the banner unchanged.
     */
    public void onSlide(int i) {
        llSlider.setVisibility(View.GONE);
        if (currentTask.isNegativeButtonEnable()) {
            if (i > 50) {
                tvChangingStatus.setVisibility(View.VISIBLE);
                tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.SUCCESSFUL.colorResourceId));
                tvChangingStatus.setText(getPickupStatusText());
                tvChangingStatus.setAlpha(((i - 50) / 100f) * 2);
            } else if (i < 50) {
                tvChangingStatus.setVisibility(View.VISIBLE);
                tvChangingStatus.setText(getNegativeStatusText());
                tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.FAILED.colorResourceId));
                tvChangingStatus.setAlpha(Math.abs(((i - 50) / 100f) * 2));
            }
        } else {
            if (i > 5) {
                tvChangingStatus.setVisibility(View.VISIBLE);
                tvChangingStatus.setBackgroundColor(ContextCompat.getColor(this, Constants.TaskStatus.SUCCESSFUL.colorResourceId));
                tvChangingStatus.setText(getPickupStatusText());
                tvChangingStatus.setAlpha((i / 100f));
            } else {
                slider.setProgress(5);
            }
        }

    }

    /**
     * 0 runs the negative action only if the task allows it, and 100 runs the positive action with
     * the same express-tag and extra-details checks as the button. Any other value resets. In
     * positive-only mode, a release at 15 snaps to 0 and is then reset.
     */
    public void onSlideCompleted(int i) {
        switch (i) {
            case 0:
                if (currentTask.isNegativeButtonEnable()) {
                    tvChangingStatus.setText(getString(R.string.changing));
                    slider.setVisibility(View.GONE);
                    resolveAction(false);
                } else {
                    resetSliders();
                }
                break;

            case 100:
                if (isJugnooExpressDelivery()) {
                    Utils.snackBar(this, getString(R.string.no_opration), 2);
                } else {
                    if (getNextPositiveActionStatus().value == Constants.TaskStatus.SUCCESSFUL.value &&
                            !getCurrentTask().isReturnedDelivery()) {

                        String customField = getCurrentTaskCustomField();
                        if (!TextUtils.isEmpty(customField)) {
                            addAdditionalDetails(customField);
                        } else {
                            tvChangingStatus.setText(getString(R.string.changing));
                            slider.setVisibility(View.GONE);
                            resolveAction(true);
                        }
                    } else {
                        tvChangingStatus.setText(getString(R.string.changing));
                        slider.setVisibility(View.GONE);
                        resolveAction(true);
                    }
                }
                break;

            default:
                resetSliders();
                break;

        }
    }

    /**
     * Restores the thumb position and labels through manageNegativeButtonsVisibility. The 50ms
     * delay hides the status banner and shows the labels after the progress change has updated
     * them.
     */
    public void resetSliders() {
        if (slider != null) {
            manageNegativeButtonsVisibility(tvNegativeSlider);
            slider.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvChangingStatus.setVisibility(View.INVISIBLE);
                    Utils.setVisibility(View.VISIBLE, llSlider);

                }
            }, 50);
        }
    }

    /**
     * A delivery in progress whose next step is success shows "in progress" instead of its stored
     * status description.
     */
    public int getTaskStatus() {
        return ((currentTask.getTaskType() == Constants.TaskType.DELIVERY) && currentTask.isInProgress()
                && (currentTask.getNextPositiveStatusJDText() == Constants.TaskStatus.SUCCESSFUL.activeResourceId)) ? R.string.in_progress : currentTask.getTaskStatusDescription();
    }

    /**
     * Fetches the invoice extras. HTML present opens the invoice screen, which renders again on
     * return under 533. Otherwise the invoice is cleared and the screen closes, or re-renders when
     * a delivery is linked.
     */
    public void showInvoice() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", currentTask.getJob_id())
                .build();
        RestClient.getApiInterface(this).getExtras(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        Extras extras = (Extras) commonResponse.toResponseModel(Extras.class);
                        if (extras.getInvoice_html() != null) {
                            currentTask.getFields().setExtras(extras);
                            openInvoiceActivity();
                        } else {
                            currentTask.getFields().getExtras().setInvoice("");
                            if (!currentTask.hasDelivery())
                                performBackAction();
                            else
                                render();
                        }
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
    }

    /**
     * The invoice screen needs a connection; offline, only a snackbar is shown.
     */
    private void openInvoiceActivity() {

        if (!NetworkUtils.isDeviceOnline(TaskDetailsActivity.this)) {
            Utils.snackBar(TaskDetailsActivity.this, getString(R.string.not_connected_to_internet_text), 0);
        } else {
            Bundle bundleWebData = new Bundle();
            bundleWebData.putParcelable(Extras.class.getName(), currentTask.getFields().getExtras());
            Transition.transitForResult(TaskDetailsActivity.this, InvoiceWebView.class, 533, bundleWebData);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads when restoring, including hasDrag so that the
        // same sheet behaviour is installed again.
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelableArrayList("queued_tasks", queuedTasks);
        outState.putParcelableArrayList("parent_tasks_list", parentTasksList);
        outState.putParcelableArrayList("completed_tasks", completedTasks);
        outState.putInt(CUSTOM_FIELD_IMAGE_VIEW_POSITION, customFieldImageViewPosition);
        outState.putInt(BARCODE_REQUEST_CODE, barcodeRequestCode);
        outState.putBoolean("hasDrag", hasDrag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves one custom field value. When resolveAction is true the positive action continues after
     * both success and failure, so a failed save does not block the status change.
     */
    private void performSaveAction(String label, String data, final boolean resolveAction) {
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("custom_field_label", label)   // Key
                .add("data", data)  // Value
                .add("job_id", currentTask.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this))
                .build();
        RestClient.getApiInterface(this).updateCustomFields(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {

                if (resolveAction) {
                    resolveAction(true);
                }
            }

            @Override
            public void failure(APIError error) {
                if (resolveAction) {
                    resolveAction(true);
                }
            }
        });
    }

    /**
     * Returns the additional-details label when the task has that field and its data is not "-1";
     * the empty string means no details are asked for.
     */
    private String getCurrentTaskCustomField() {
        String customField = "";
        ArrayList<CustomField> tempCustomFields = getCurrentTask().getFields().getCustom_field();
        if (tempCustomFields != null && tempCustomFields.size() > 0) {
            for (CustomField customField1 : tempCustomFields) {
                if (customField1.getLabel().equals("additional_delivery_details")) {
                    if (!customField1.getData().equals("-1")) {
                        customField = customField1.getLabel();
                    }
                    break;
                }

            }
        }
        return customField;
    }

    /**
     * Same lookup as above for the "cancel_reason" field.
     */
    private String getCancelCustomField() {
        String customField = "";
        ArrayList<CustomField> tempCustomFields = getCurrentTask().getFields().getCustom_field();
        if (tempCustomFields != null && tempCustomFields.size() > 0) {
            for (CustomField customField1 : tempCustomFields) {
                if (customField1.getLabel().equals("cancel_reason")) {
                    if (!customField1.getData().equals("-1")) {
                        customField = customField1.getLabel();
                    }
                    break;
                }

            }
        }
        return customField;
    }

    /**
     * True only when the next step is completion, the task is a pickup and one of its
     * comma-separated tags equals the express tag, ignoring case; tags are not trimmed, so a space
     * before the tag prevents a match.
     */
    private boolean isJugnooExpressDelivery() {
        boolean isEnable = false;
        try {

            if (getNextPositiveActionStatus().value == Constants.TaskStatus.SUCCESSFUL.value) {
                if (currentTask.getTaskType() == Constants.TaskType.PICK_UP) {
                    // Jugnoo express delivery, tag in pickup task
                    if (!TextUtils.isEmpty(getCurrentTask().getTags())) {
                        String[] keyValues = getCurrentTask().getTags().split(",");
                        for (int i = 0; i < keyValues.length; i++) {
                            if (keyValues[i].equalsIgnoreCase("JUGNOO-EXPRESS"))
                                return true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }
}
