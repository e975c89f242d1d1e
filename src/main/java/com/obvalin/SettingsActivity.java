/*
 * Shows and edits the user's app settings and vehicle details on one screen. Most choices are read
 * from AppManager in initData, written back through it as soon as the user picks them, and logged
 * as analytics events. The pickers for vehicle, ringtone, language, vibration, navigation app and
 * map style are sheets that slide up over a dimming overlay. Back or a tap on the overlay closes
 * the first open sheet, checked in a fixed order. Vehicle edits are compared with the FleetInfo
 * passed in and sent to the server through editProfile only when they differ. On leaving, that
 * FleetInfo and a map-style-changed flag go back to the caller as the activity result.
 */
package com.obvalin;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obvalin.adapter.LanguageAdapter;
import com.obvalin.adapter.RingtoneAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.FleetInfo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, LanguageAdapter.LanguageSelected, RingtoneAdapter.RingtoneSelected{

	/**
	 * Ids that onClick matches as case labels; the other cases there use R.id values directly.
	 */
	private final int iBack = R.id.rlBack, iToggleMapTraffic = R.id.rlToggleMapTraffic, iChangeNavigationApp = R.id.llSelectApp,
			iToggleNotificationSound = R.id.rlToggleNotificationSound, iToggleNotificationVibrations = R.id.rlToggleNotificationVibrations,
			iChangeLanguage = R.id.llChangeLanguage, iTogglePowerSaver = R.id.rlTogglePowerSaver, iRepeatNotifications = R.id.rlRepeatNotifications,
			iNavHelper = R.id.rlNavHelper, iChangeMapStyle = R.id.llMapStyle, irlGoogleMap = R.id.rlGoogleMap, irlWaze = R.id.rlWaze,
			iLongVibration = R.id.tvLongVibration, iSystemVibration = R.id.tvSystemVibration;

	/**
	 * The six picker sheets and the dimming overlay behind them. performBackAction and
	 * closeOverlayLayout both check the sheets' visibility in the same order to decide which one
	 * to close.
	 */
	private View vOverlay,layoutMapStyleSetting,layoutNavigationAppSetting,layoutVibrationSetting,layoutRingtoneSetting,layoutVehicleSetting,layoutLanguageSetting;

	private TextInputLayout textInputLayoutModel,textInputLayoutColor,textInputLayoutLicensePlate;
	private SwitchCompat chkToggleMapTraffic, chkTogglePowerSaver, chkRepeatNotifications, chkNavHelper;
	private TextView  tvVehicleTitle,tvChooseRingtone,tvChooseVibrationStyle,tvLongVibration,tvChooseLanguage,tvChooseNavigationMap,tvChooseMapStyle, tvVehicleName,tvLicenceNumber,tvWaze,tvNavigationApp,tvMapStyleApp,tvNotificationVibrations, tvNotificationsTone, tvChangeLanguage,tvGoogleMap,tvLightMap,tvDarkMap,tvSystemVibration;
    private ImageView imgFoot,imgCycle,imgScooter,imgBike,imgCar,imgTruck,imageWaze,imageGoogleMap,imageLongVibration,imageSystemVibration,imageLightMap,imageDarkMap;
    private EditText etModel,etColor,etLicensePlate;
	private Button btnSubmitVehicleType;
	/**
	 * selectedVehicleType, selectedVehicleIcon and selectedVehicleName follow the tile last chosen
	 * in the vehicle sheet and can differ from fleetInfo until a save succeeds. mapStyleCode uses
	 * 0 for the light row and 1 for the dark row, navigationAppCode uses 0 for Google Maps and 1
	 * for Waze, and vibrationLevel indexes vibrationLevels. isMapStyleChanged is 0 or 1 and is
	 * handed back to the caller.
	 */
	private int selectedVehicleType,selectedVehicleIcon,languagePosition,mapStyleCode,navigationAppCode,vibrationLevel,isMapStyleChanged;
	private String selectedVehicleName;
	private RecyclerView rvLanguageList,rvRingtoneList;
	private RingtoneAdapter mRingtoneAdapter;
	private View vVehicleIcon;
	private long lastBackPressed;

	/**
	 * isVehicleInfoSaving is set when an edit is sent and cleared by onVehicleInfoChange, which
	 * runs after success or after Cancel in the failure dialog. While it is set, performBackAction
	 * shows a wait message instead of finishing.
	 */
	private boolean repeatNotifications, powerSaving, mapTraffic,isVehicleInfoSaving,isProfileUpdating ;
	private Constants.MapStyleApps mapStyleApp;
	private Constants.NavigationApps navigationApp;
	private Constants.AppLanguage language;
	/**
	 * vibrationLevels holds the display text of each Constants.VibrationLevel in declaration
	 * order, so a level index stored by AppManager maps straight to its label.
	 */
	private String notificationTone, vibrationLevels[];
	private AppManager appManager;
    private RelativeLayout rlLongVibration,rlSystemVibration,rlDarkMap,rlLightMap, rlTrucke,rlCar,rlBike,rlScooter,rlFoot,rlCycle,rlGoogleMap,rlWaze;
	/**
	 * Vehicle details as received or as last accepted by the server. render fills it from the
	 * intent or the saved state, and performBackAction returns it in the activity result.
	 */
	private FleetInfo fleetInfo;

	@Override
	protected void init(int layoutResourceId) {
		// The layout is set before any findViewById below. initData runs next because later lines
		// read navigationApp, mapStyleApp, notificationTone, vibrationLevels and language, which
		// it fills.
		super.init(R.layout.activity_settings);
		initData();

		// Reset here so the result reports 1 only if the style is changed during this visit.
		isMapStyleChanged=0;
		rlLongVibration= findViewById(R.id.rlLongVibration);
		rlSystemVibration=findViewById(R.id.rlSystemVibration);
		tvChooseNavigationMap=findViewById(R.id.tvChooseNavigationApp);
		tvChooseMapStyle = findViewById(R.id.tvChooseMapStyle);
		layoutMapStyleSetting = findViewById(R.id.layout_settings_map_style);
		layoutNavigationAppSetting = findViewById(R.id.layout_settings_navigation);
		rlGoogleMap = findViewById(R.id.rlGoogleMap);
        rlWaze=findViewById(R.id.rlWaze);
		imageLightMap = findViewById(R.id.imageLightMap);
		imageDarkMap = findViewById(R.id.imageDarkMap);
		imageGoogleMap = findViewById(R.id.imageGoogleMap);
		imageWaze = findViewById(R.id.imageWaze);
		tvLightMap = findViewById(R.id.tvLightMap);
		tvDarkMap = findViewById(R.id.tvDarkMap);
		tvGoogleMap = findViewById(R.id.tvGoogleMap);
		tvWaze=findViewById(R.id.tvWaze);
		rlDarkMap=findViewById(R.id.rlDarkMap);
		rlLightMap=findViewById(R.id.rlLightMap);

		textInputLayoutModel= findViewById(R.id.textInputLayoutModel);
		textInputLayoutColor= findViewById(R.id.textInputLayoutColor);
		textInputLayoutLicensePlate= findViewById(R.id.textInputLayoutLicensePlate);
		mRingtoneAdapter=new RingtoneAdapter(this);
		tvVehicleTitle=findViewById(R.id.tvVehicleTitle);
		imgFoot=findViewById(R.id.imgFoot);
		imgCycle=findViewById(R.id.imgCycle);
		imgScooter=findViewById(R.id.imgScooter);
		imgBike=findViewById(R.id.imgBike);
		imgCar=findViewById(R.id.imgCar);
		imgTruck=findViewById(R.id.imgTruck);
		etModel= findViewById(R.id.etModel);
		etLicensePlate=findViewById(R.id.etLicensePlate);
		etColor=findViewById(R.id.etColor);
		rlFoot=findViewById(R.id.rlFoot);
		rlCycle= findViewById(R.id.rlCycle);
		rlScooter=findViewById(R.id.rlScooter);
        rlBike= findViewById(R.id.rlBike);
		rlCar=findViewById(R.id.rlCar);
		rlTrucke=findViewById(R.id.rlTrucke);
		tvChooseLanguage=findViewById(R.id.tvChooseLanguage);
		rvLanguageList=findViewById(R.id.rvLanguage);
		rvRingtoneList=findViewById(R.id.rvRingtone);
        btnSubmitVehicleType=findViewById(R.id.btnSubmitVehicleType);
		tvChooseRingtone=findViewById(R.id.tvChooseRingtone);
		imageLongVibration=findViewById(R.id.imageLong);
		imageSystemVibration=findViewById(R.id.imageSystem);

		tvChooseVibrationStyle=findViewById(R.id.tvChooseVibrationStyle);
		tvLongVibration=findViewById(R.id.tvLongVibration);
		tvSystemVibration=findViewById(R.id.tvSystemVibration);

		layoutVibrationSetting= findViewById(R.id.layout_settings_vibration);
		layoutLanguageSetting=findViewById(R.id.layout_settings_language);
		layoutVehicleSetting=findViewById(R.id.layout_settings_vehicle);
		layoutRingtoneSetting=findViewById(R.id.layout_settings_ringtone);
		vOverlay=findViewById(R.id.vOverlay);
		TextView tvVehicleText =  findViewById(R.id.tvVehicleText);
		RelativeLayout rlEditVehicle =  findViewById(R.id.rlEditVehicle);
		vVehicleIcon=findViewById(R.id.vVehicleIcon);
		tvVehicleName =  findViewById(R.id.tvVehicleName);
		tvLicenceNumber =  findViewById(R.id.tvLicenceNumber);
		RelativeLayout rlToggleMapTraffic =  findViewById(R.id.rlToggleMapTraffic);
		 chkToggleMapTraffic =  findViewById(R.id.chkToggleMapTraffic);
		TextView tvToggleMapTrafficText =  findViewById(R.id.tvToggleMapTrafficText);
		RelativeLayout llChangeNavigationApp =  findViewById(R.id.llSelectApp);
		TextView tvSelectNavigationAppText =  findViewById(R.id.tvSelectNavigationApp);
		tvNavigationApp =  findViewById(R.id.tvNavigationApp);
		tvNavigationApp.setText(navigationApp.name);
		RelativeLayout llChangeMapStyleApp =  findViewById(R.id.llMapStyle);
		TextView tvSelectMapStyle =  findViewById(R.id.tvSelectMapStyle);
		tvMapStyleApp =  findViewById(R.id.tvMapStyle);
		tvMapStyleApp.setText(mapStyleApp.name);
		TextView tvNotificationText =  findViewById(R.id.tvNotificationText);
		RelativeLayout rlToggleNotificationSound =  findViewById(R.id.rlToggleNotificationSound);
		TextView tvNotificationsToneText =  findViewById(R.id.tvNotificationsToneText);
		tvNotificationsTone =  findViewById(R.id.tvNotificationsTone);
		tvNotificationsTone.setText(Utils.assign(notificationTone, getString(R.string.default_text)));
		RelativeLayout rlToggleNotificationVibrations =  findViewById(R.id.rlToggleNotificationVibrations);
		TextView tvNotificationVibrationsText =  findViewById(R.id.tvNotificationVibrationsText);
		tvNotificationVibrations =  findViewById(R.id.tvNotificationVibrations);
		// vibrationLevel comes from initData, so the stored level must lie between 0 and
		// vibrationLevels.length - 1 or this index throws.
		tvNotificationVibrations.setText(vibrationLevels[vibrationLevel]);
		RelativeLayout llChangeLanguage =  findViewById(R.id.llChangeLanguage);
		TextView tvChangeLanguageText =  findViewById(R.id.tvChangeLanguageText);
		tvChangeLanguage =  findViewById(R.id.tvChangeLanguage);
		tvChangeLanguage.setText(language.name);
		RelativeLayout rlTogglePowerSaver =  findViewById(R.id.rlTogglePowerSaver);
		chkTogglePowerSaver =  findViewById(R.id.chkTogglePowerSaver);
		TextView tvTogglePowerSaverText =  findViewById(R.id.tvTogglePowerSaverText);
		RelativeLayout rlNavHelper =  findViewById(R.id.rlNavHelper);
		chkNavHelper =  findViewById(R.id.chkNavHelper);
		TextView tvNavHelperText =  findViewById(R.id.tvNavHelperText);
		View vNavHelperSeperator =  findViewById(R.id.vNavHelperSeperator);
		chkRepeatNotifications =  findViewById(R.id.chkRepeatNotifications);
		TextView tvRepeatNotificationsText =  findViewById(R.id.tvRepeatNotificationsText);
		RelativeLayout rlRepeatNotifications =  findViewById(R.id.rlRepeatNotifications);
		TextView tvAdvancedText =  findViewById(R.id.tvAdvancedText);
		TextView tvAppVersion =  findViewById(R.id.tvAppVersion);
		String appVersion = getString(R.string.version_text) + " " + Dependencies.getAppVersionName(this);
		tvAppVersion.setText(appVersion);
		RelativeLayout rlBack =  findViewById(R.id.rlBack);
		TextView tvTitle = findViewById(R.id.tvTitle);
		Font.bind(this, 2, tvNotificationsTone, tvNotificationVibrations, tvNavigationApp, tvMapStyleApp,
				tvChangeLanguage);
		Font.bind(this, 0, tvVehicleText,tvNotificationText, tvAdvancedText, tvTitle,btnSubmitVehicleType);
		Font.bind(this, 3, tvVehicleName, tvLicenceNumber, tvSelectNavigationAppText, tvSelectMapStyle, tvChangeLanguageText, tvToggleMapTrafficText,
				tvNotificationsToneText, tvRepeatNotificationsText, tvNotificationVibrationsText, tvTogglePowerSaverText,
				tvAppVersion,tvNavHelperText,tvLongVibration,tvSystemVibration,etModel,etColor,etLicensePlate,tvLightMap,tvDarkMap,tvGoogleMap,tvWaze);

		Font.bind(this, 1,tvVehicleTitle,tvChooseRingtone,tvChooseVibrationStyle,tvChooseLanguage, tvChooseMapStyle, tvChooseNavigationMap);
		// A single listener serves all these rows, and onClick dispatches them by view id.
		// onSelectVehicleType handles the vehicle type tiles by their own ids.
		Utils.setOnClickListener(this, rlEditVehicle, rlToggleMapTraffic, llChangeNavigationApp, llChangeMapStyleApp, rlToggleNotificationSound,
				rlToggleNotificationVibrations, llChangeLanguage, rlTogglePowerSaver, rlRepeatNotifications, rlBack, rlNavHelper,
				rlLongVibration,rlSystemVibration,btnSubmitVehicleType,etColor,etLicensePlate,etModel,vOverlay,rlGoogleMap,rlWaze,rlDarkMap,rlLightMap);

		// The states are set before the change listeners are attached below, so no listener fires
		// for them. The green track tint for switches that start on is therefore applied by the
		// explicit checks that follow.
		chkToggleMapTraffic.setChecked(mapTraffic);
		chkTogglePowerSaver.setChecked(powerSaving);
		chkRepeatNotifications.setChecked(repeatNotifications);
		// The overlay helper row is shown only from Android 6.0, where Settings.canDrawOverlays
		// exists; its switch reflects whether that permission is currently granted.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			rlNavHelper.setVisibility(View.VISIBLE);
			vNavHelperSeperator.setVisibility(View.VISIBLE);
			chkNavHelper.setChecked(Settings.canDrawOverlays(this));
		}

		if (chkToggleMapTraffic.isChecked()) {
			chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
		}

		if (chkTogglePowerSaver.isChecked()) {
			chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
		}
		if (chkNavHelper.isChecked()) {
			chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
		}
		if (chkRepeatNotifications.isChecked()) {
			chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);
		}
		// Each listener tints the track green when its switch is on and in the separator color
		// when off. The toggles in onClick therefore only need to change the checked state through
		// changeSetting.
		chkToggleMapTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (chkToggleMapTraffic.isChecked()) {
					chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
				}
				else {
					chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
				}
			}
		});
		chkTogglePowerSaver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (chkTogglePowerSaver.isChecked()) {
					chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
				}
				else {
					chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
				}
			}
		});
		chkNavHelper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (chkNavHelper.isChecked()) {
					chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
				}
				else {
					chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
				}
			}
		});
		chkRepeatNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (chkRepeatNotifications.isChecked()) {
					chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
				}
				else {
					chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
				}
			}
		});
		// Re-read from AppManager to mark the current row with the blue triangle: level 0 marks
		// the long vibration row, and any other value marks the system row.
		vibrationLevel= appManager.getNotificationVibration(this);
		navigationAppCode= appManager.getNavigationApp(this);
		if (vibrationLevel==0){
			imageLongVibration.setImageResource(R.drawable.ic_right_traingle_blue);
			imageSystemVibration.setImageResource(R.drawable.ic_right_triangle_black);
		}
		else {
			imageSystemVibration.setImageResource(R.drawable.ic_right_traingle_blue);
			imageLongVibration.setImageResource(R.drawable.ic_right_triangle_black);
		}

		// Code 0 marks Google Maps; any other code marks Waze.
		if (navigationAppCode==0){
			imageGoogleMap.setImageResource(R.drawable.ic_right_traingle_blue);
			imageWaze.setImageResource(R.drawable.ic_right_triangle_black);
		}
		else {
			imageWaze.setImageResource(R.drawable.ic_right_traingle_blue);
			imageGoogleMap.setImageResource(R.drawable.ic_right_triangle_black);
		}

		mapStyleCode= appManager.getMapStyleApp(this);

		// Code 0 marks the light style; any other code marks the dark style.
		if (mapStyleCode==0){
			imageLightMap.setImageResource(R.drawable.ic_right_traingle_blue);
			imageDarkMap.setImageResource(R.drawable.ic_right_triangle_black);
		}
		else {
			imageLightMap.setImageResource(R.drawable.ic_right_triangle_black);
			imageDarkMap.setImageResource(R.drawable.ic_right_traingle_blue);
		}

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void render(Bundle savedInstanceState) {
		// A recreated activity reads fleetInfo from what onSaveInstanceState stored, while a fresh
		// start reads it from the launching intent. Both use the same class-name key.
		Bundle bundle;
		if (savedInstanceState == null) {
			bundle = getIntent().getExtras();
		}
		else {
			bundle = savedInstanceState;
		}

		// If no FleetInfo is present, the tiles and summary row keep their layout state and the
		// selected* fields stay at their defaults.
		fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
		if(fleetInfo!=null) {
			// Utils.toInt is given 0 as its fallback. manageIconUI runs before the fields are
			// filled because for SELECT, FOOT and BICYCLE it clears them, which would otherwise
			// wipe the loaded values. The fields then hold exactly what saveVehicleInfo later
			// compares against.
			int vehicleType = Utils.toInt(fleetInfo.getTransport_type(), 0);
			Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(vehicleType);
			manageIconUI(transportType);
			String model = Utils.assign(fleetInfo.getTransport_desc());
			etModel.setText(model);
			String color = Utils.assign(fleetInfo.getColor());
			etColor.setText(color);
			String licensePlateNumber =  Utils.assign(fleetInfo.getLicense());
			etLicensePlate.setText(licensePlateNumber);
			// Shows the saved type in the summary row and clears isVehicleInfoSaving.
			onVehicleInfoChange();
		}
	}

	private void initData() {
		isVehicleInfoSaving = false;
		appManager = getAppManager();

		// Labels are built in enum order so that position i is the label for stored level i.
		Constants.VibrationLevel[] values = Constants.VibrationLevel.values();
		int vibrationLevelsCount = values.length;
		vibrationLevels = new String[vibrationLevelsCount];
		for (int i = 0; i < vibrationLevelsCount; i++) {
			vibrationLevels[i] = values[i].getMessage(this);
		}

		mapTraffic = appManager.getSetting(this, Keys.Setting.TRAFFIC_ON_MAP);
		powerSaving = appManager.getSetting(this, Keys.Setting.POWER_SAVING);
		repeatNotifications = appManager.getSetting(this, Keys.Setting.REPEAT_NOTIFICATIONS);

		/**
		 * Get ringtone and vibration.
		 */
		if (appManager.getNotificationToneName(this) != null) {
			// notificationTone stays null when no tone is stored, and init then gives Utils.assign
			// the default text as the alternative.
			notificationTone = appManager.getNotificationToneName(this);
		}
		vibrationLevel = appManager.getNotificationVibration(this);

		/**
		 * Get selected language.
		 */
		String languageCode = appManager.getLanguage(this);
		// The stored code is turned into a Constants.AppLanguage whose name init shows as the
		// current language.
		language = Constants.AppLanguage.getLanguageByCode(languageCode);

		/**
		 * Get selected navigation app.
		 */
		navigationApp = Constants.NavigationApps.getNavigationApp(appManager.getNavigationApp(this));

		/**
		 * Get selected map style.
		 */
		mapStyleApp = Constants.MapStyleApps.getMapStyleApp(appManager.getMapStyleApp(this));
	}

	@Override
	public void onBackPressed() {
		// The system back key logs its own event and then follows the same path as the on-screen
		// back row.
		AppManager.getInstance().logFirebaseEvent("action_settings_android_back");
		performBackAction();

	}

	private void performBackAction(){
		// Checked in priority order: a pending profile update, then each open sheet, then a
		// pending vehicle save. The screen finishes only when none of these applies, so each press
		// closes at most one sheet.
		if (isProfileUpdating) {
			Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
		}else if(layoutVehicleSetting.getVisibility()==View.VISIBLE)
		{
			closeLayoutWithAnimation(layoutVehicleSetting);
		}else if(layoutRingtoneSetting.getVisibility()==View.VISIBLE){
			closeLayoutWithAnimation(layoutRingtoneSetting);
		}else if(layoutLanguageSetting.getVisibility()==View.VISIBLE){
			closeLayoutWithAnimation(layoutLanguageSetting);
		}else if(layoutVibrationSetting.getVisibility()==View.VISIBLE){
			closeLayoutWithAnimation(layoutVibrationSetting);
		}else if(layoutNavigationAppSetting.getVisibility()==View.VISIBLE){
			closeLayoutWithAnimation(layoutNavigationAppSetting);
		}else if(layoutMapStyleSetting.getVisibility()==View.VISIBLE){
			closeLayoutWithAnimation(layoutMapStyleSetting);
		} else if (isVehicleInfoSaving) {
			Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
		}  else{

			// The caller receives fleetInfo, including any accepted vehicle edit, and whether the
			// map style was changed here (1) or not (0).
			Bundle bundle = new Bundle();
			bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
			bundle.putInt("map_style_changed", isMapStyleChanged);
			setResult(RESULT_OK, new Intent().putExtras(bundle));
			Transition.exit(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case iBack:
				AppManager.getInstance().logFirebaseEvent("action_settings_back");
				performBackAction();
				break;

			case R.id.rlEditVehicle:
				openVehicleInfo();
				break;
			case iToggleNotificationSound:
				AppManager.getInstance().logFirebaseEvent("setting_notifications_tone");
				openNotificationSoundChooser();

				break;
			case iToggleNotificationVibrations:
				openVibrationLevelSelector();
				break;
			case iRepeatNotifications:
				// The field is flipped first, and the new value is then both saved and pushed to
				// the switch by changeSetting, whose listener retints the track.
				repeatNotifications = !repeatNotifications;
				logEvent("setting_notifications_repeat", repeatNotifications);
				changeSetting(Keys.Setting.REPEAT_NOTIFICATIONS, chkRepeatNotifications, repeatNotifications);

				break;
			case iChangeLanguage:
				openLanguageSelector();
				break;
			case R.id.llSelectApp:
				    openNavigationAppSelector();
				break;
			case R.id.llMapStyle:

				openMapStyleSelector();
				break;
			case iToggleMapTraffic:
				mapTraffic = !mapTraffic;
				changeSetting(Keys.Setting.TRAFFIC_ON_MAP, chkToggleMapTraffic, mapTraffic);
				logEvent("hamburger_settings_map_show_traffic", mapTraffic);
				break;
			case iTogglePowerSaver:
				powerSaving = !powerSaving;
				changeSetting(Keys.Setting.POWER_SAVING, chkTogglePowerSaver, powerSaving);
				logEvent("hamburger_settings_battery_power_saving", powerSaving);
				break;
			case R.id.rlNavHelper:
				// Ask for the draw-over-other-apps permission; the result is checked with request code 527
				Intent chatHeadsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(chatHeadsIntent, 527);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			case R.id.vOverlay:
				closeOverlayLayout();
				break;
			// Rows pass their code to the closers: 0 for light and 1 for dark, 0 for Google Maps
			// and 1 for Waze. Further down, the vibration rows pass 0 for long and 1 for system.
			case R.id.rlLightMap:
				closeMapStyleSelector(0);
				break;
			case R.id.rlDarkMap:
				closeMapStyleSelector(1);
				break;
			case R.id.rlGoogleMap:
				closeNavigationAppSelector(0);
				break;
			case R.id.rlWaze:
				closeNavigationAppSelector(1);
				break;

			// Tapping an edit field opens the keyboard for it explicitly.
			case R.id.etModel:
				Utils.showSoftKeyboard(this, etModel);
			   break;
			case R.id.etLicensePlate:
				Utils.showSoftKeyboard(this, etLicensePlate);
				break;
			case R.id.etColor:
				Utils.showSoftKeyboard(this, etColor);
				break;

			case R.id.btnSubmitVehicleType:
				// Submit updates the summary, closes the sheet and then attempts the save.
				closeVehicleInfo();
				break;

			case R.id.rlLongVibration:
				   selectVibrationLevel(0);
				break;
			case R.id.rlSystemVibration:
				    selectVibrationLevel(1);
				break;
		}
	}

	/**
	 * Logs the event with the new on/off state under the key "selected".
	 */
	private void logEvent(String event, boolean param) {
		Bundle firebaseParam = new Bundle();
		firebaseParam.putBoolean("selected", param);
		AppManager.getInstance().logFirebaseEvent(event, firebaseParam);
	}

	private void openVibrationLevelSelector(){
		openLayoutWithAnimation(layoutVibrationSetting);
		AppManager.getInstance().logFirebaseEvent("hamburger_settings_vibration");
	}

	/**
	 * Marks the chosen row, updates the summary label, stores the index, logs its label and closes
	 * the sheet. position must be a valid index into vibrationLevels, and onClick passes only 0 or
	 * 1.
	 */
	private void selectVibrationLevel(int position){
		vibrationLevel=position;
		if (vibrationLevel==0){
			imageLongVibration.setImageResource(R.drawable.ic_right_traingle_blue);
			imageSystemVibration.setImageResource(R.drawable.ic_right_triangle_black);
		}
		else {
			imageSystemVibration.setImageResource(R.drawable.ic_right_traingle_blue);
			imageLongVibration.setImageResource(R.drawable.ic_right_triangle_black);
		}
		tvNotificationVibrations.setText(vibrationLevels[position]);
		appManager.setNotificationVibration(SettingsActivity.this, position);

		Bundle firebaseParam = new Bundle();
		firebaseParam.putString("Selected Vibration level", vibrationLevels[position]);
		AppManager.getInstance().logFirebaseEvent("hamburger_settings_vibration_selected", firebaseParam);
		closeLayoutWithAnimation(layoutVibrationSetting);
	}

	private void openLanguageSelector(){
		// A new LanguageAdapter is set on every open, so the list is rebuilt each time the sheet
		// appears.
		rvLanguageList.setLayoutManager(new LinearLayoutManager(this));
		rvLanguageList.setAdapter(new LanguageAdapter(this));
		openLayoutWithAnimation(layoutLanguageSetting);
		AppManager.getInstance().logFirebaseEvent("hamburger_settings_language");
	}

	@Override
	public void onLanguageSelected(String language) {
		tvChangeLanguage.setText(language);
		closeLayoutWithAnimation(layoutLanguageSetting);
		Bundle bundle = new Bundle();
		bundle.putString("language", language);
		AppManager.getInstance().logFirebaseEvent("hamburger_settings_language_selected", bundle);
		Utils.snackBar(SettingsActivity.this, getString(R.string.language_affects_after_restart_text), findViewById(R.id.rlParent), 2);
	}

	public void openNavigationAppSelector() {
		openLayoutWithAnimation(layoutNavigationAppSetting);
		AppManager.getInstance().logFirebaseEvent("hamburger_settings_navigaton");
	}

	/**
	 * Always stores the code and updates the label, even when the code matches the current app.
	 * The label is copied from the chosen row's text so that it reads the same as the sheet.
	 */
	public void closeNavigationAppSelector(int navigationAppCode)
	{
		Bundle firebaseParam = new Bundle();
		if (navigationAppCode==0) {
			imageGoogleMap.setImageResource(R.drawable.ic_right_traingle_blue);
			imageWaze.setImageResource(R.drawable.ic_right_triangle_black);
			tvNavigationApp.setText(tvGoogleMap.getText());
			appManager.setNavigationApp(this,navigationAppCode);
			firebaseParam.putString("selected_app:", "" + tvGoogleMap.getText());
		} else {
			imageWaze.setImageResource(R.drawable.ic_right_traingle_blue);
			imageGoogleMap.setImageResource(R.drawable.ic_right_triangle_black);
			tvNavigationApp.setText(tvWaze.getText());
			appManager.setNavigationApp(this,navigationAppCode);
			firebaseParam.putString("selected_app:", "" + tvWaze.getText());
		}

		AppManager.getInstance().logFirebaseEvent("hamburger_settings_navigation_selected",firebaseParam);
		closeLayoutWithAnimation(layoutNavigationAppSetting);
	}

	private void openMapStyleSelector() {
		AppManager.getInstance().logFirebaseEvent("hamburger_settings_map_style");
		openLayoutWithAnimation(layoutMapStyleSetting);
	}

	/**
	 * Acts only when the code differs from the stored style: it then marks the row, stores the
	 * code, copies the row's text to the summary, sets isMapStyleChanged to 1 and closes the
	 * sheet. Picking the style already stored does nothing, so the sheet stays open until back or
	 * an overlay tap. Example: with stored 0, tapping the dark row passes 1, which differs, so
	 * dark is marked and saved.
	 */
	private void closeMapStyleSelector(int mapStyleCode){
		Bundle firebaseParam = new Bundle();
			if (appManager.getMapStyleApp(SettingsActivity.this) != mapStyleCode) {
				if (mapStyleCode==0) {
					imageLightMap.setImageResource(R.drawable.ic_right_traingle_blue);
					imageDarkMap.setImageResource(R.drawable.ic_right_triangle_black);
					appManager.setMapStyleApp(SettingsActivity.this, mapStyleCode);
					firebaseParam.putString("selected_app:", "" + tvLightMap.getText());
					tvMapStyleApp.setText(tvLightMap.getText());
				} else {
					imageLightMap.setImageResource(R.drawable.ic_right_triangle_black);
					imageDarkMap.setImageResource(R.drawable.ic_right_traingle_blue);
					firebaseParam.putString("selected_app:", "" + tvDarkMap.getText());
					appManager.setMapStyleApp(SettingsActivity.this, mapStyleCode);
					tvMapStyleApp.setText(tvDarkMap.getText());
				}
				isMapStyleChanged=1;
			AppManager.getInstance().logFirebaseEvent("hamburger_settings_map_style_selected",firebaseParam);
			closeLayoutWithAnimation(layoutMapStyleSetting);
			}
	}

	private void openNotificationSoundChooser() {
		// A new RingtoneAdapter is set each time the sheet opens. closeNotificationSoundChooser,
		// the RingtoneSelected callback, updates the label and closes the sheet.
		rvRingtoneList.setLayoutManager(new LinearLayoutManager(this));
		rvRingtoneList.setAdapter(new RingtoneAdapter(this));
		openLayoutWithAnimation(layoutRingtoneSetting);
	}


	@Override
	public void closeNotificationSoundChooser(String ringtoneName) {
		// Shows the ringtone name, with the default text as the alternative given to Utils.assign,
		// and closes the sheet.
		tvNotificationsTone.setText(Utils.assign(ringtoneName, getString(R.string.default_text)));
		closeLayoutWithAnimation(layoutRingtoneSetting);
	}

	/**
	 * Saves first, then sets the switch. setChecked fires the switch's listener when the state
	 * changes, and that listener retints the track.
	 */
	private void changeSetting(Keys.Setting key, SwitchCompat indicator, boolean toChange) {
		appManager.saveSetting(this, key, toChange);
		indicator.setChecked(toChange);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("requestCode", "==" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("resultCode", "==" + resultCode);
		if (resultCode != RESULT_OK) {
			switch (requestCode) {
				case 527:
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						chkNavHelper.setChecked(Settings.canDrawOverlays(this));
					}
					break;
			}
		}
	}

	/**
	 * Redraws the summary row from fleetInfo rather than from the selection, so it shows what was
	 * last saved. It also clears isVehicleInfoSaving so the screen may close, and it needs a
	 * non-null fleetInfo.
	 */
	private void onVehicleInfoChange() {
		int vehicleType = Utils.toInt(fleetInfo.getTransport_type(), 0);
		Constants.TransportType transportType=Constants.TransportType.getTransportTypeByCode(vehicleType);
		vVehicleIcon.setBackgroundResource(transportType.smallIconResourceId);
		tvVehicleName.setVisibility(View.VISIBLE);
		tvVehicleName.setText(getString(transportType.textResourceId));
		isVehicleInfoSaving = false;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps fleetInfo, including any accepted edits, across recreation; render reads it back.
		outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
		super.onSaveInstanceState(outState);
	}

	private void openVehicleInfo()
	{
		openLayoutWithAnimation(layoutVehicleSetting);
	}

	private void closeVehicleInfo()
	{
		// The summary shows the chosen tile before the save finishes. After success,
		// onVehicleInfoChange redraws it from the updated fleetInfo; after Cancel on a failure, it
		// reverts to the saved type.
		Utils.hideSoftKeyboard(this);
		tvVehicleName.setVisibility(View.VISIBLE);
       	tvVehicleName.setText(selectedVehicleName);
		vVehicleIcon.setBackgroundResource(selectedVehicleIcon);
     	closeLayoutWithAnimation(layoutVehicleSetting);
		saveVehicleInfo();

	}


	/**
	 * resetVehicleIconUI runs first so only the chosen tile stays highlighted and all fields are
	 * visible; the switch then hides the fields a type does not use. SELECT and FOOT hide and
	 * clear model, color and licence. BICYCLE hides and clears model and licence but keeps color.
	 * Scooter, bike, car and truck keep all three fields with their text. selectedVehicleName is
	 * taken from the type's text resource for closeVehicleInfo.
	 */
	private void manageIconUI(Constants.TransportType transportType)
	{
		resetVehicleIconUI();
		selectedVehicleType = transportType.code;
		selectedVehicleIcon=transportType.smallIconResourceId;
		selectedVehicleName=getString(transportType.textResourceId);
        int visibility=View.GONE;

        switch (transportType) {
			case SELECT:
			case FOOT:
				imgFoot.setBackgroundResource(R.drawable.walk_large_selected);
				rlFoot.setBackgroundResource(R.drawable.green_rounded_border);
				etColor.setVisibility(visibility);
				etColor.setText("");
				etModel.setText("");
				etLicensePlate.setText("");
                etModel.setVisibility(visibility);
                etLicensePlate.setVisibility(visibility);
                Utils.hideSoftKeyboard(this);
				break;
			case BICYCLE:
				etModel.setVisibility(visibility);
				etModel.setText("");
				etLicensePlate.setText("");
				etLicensePlate.setVisibility(visibility);
				rlCycle.setBackgroundResource(R.drawable.green_rounded_border);
				textInputLayoutModel.setVisibility(visibility);
				textInputLayoutLicensePlate.setVisibility(visibility);
				imgCycle.setBackgroundResource(R.drawable.cycle_large_selected);
				break;
			case SCOOTER:
				rlScooter.setBackgroundResource(R.drawable.green_rounded_border);
				imgScooter.setBackgroundResource(R.drawable.scooter_large_selected);
				break;
			case BIKE:
				rlBike.setBackgroundResource(R.drawable.green_rounded_border);
				imgBike.setBackgroundResource(R.drawable.bike_large_selected);
				break;
			case CAR:
				rlCar.setBackgroundResource(R.drawable.green_rounded_border);
				imgCar.setBackgroundResource(R.drawable.car_large_selected);
				break;
			case TRUCK:
				rlTrucke.setBackgroundResource(R.drawable.green_rounded_border);
				imgTruck.setBackgroundResource(R.drawable.truck_large_selected);
				break;
		}


	}


	/**
	 * Greys every tile, restores each plain icon, shows all fields and their input layouts, and
	 * clears focus from the color field.
	 */
	private void resetVehicleIconUI()
	{
        rlFoot.setBackgroundResource(R.drawable.grey_rounded_border);
		rlCycle.setBackgroundResource(R.drawable.grey_rounded_border);
		rlScooter.setBackgroundResource(R.drawable.grey_rounded_border);
		rlBike.setBackgroundResource(R.drawable.grey_rounded_border);
		rlCar.setBackgroundResource(R.drawable.grey_rounded_border);
		rlTrucke.setBackgroundResource(R.drawable.grey_rounded_border);
		imgCar.setBackgroundResource(R.drawable.car_large);
		imgBike.setBackgroundResource(R.drawable.bike_large);
		imgScooter.setBackgroundResource(R.drawable.scooter_large);
		imgCycle.setBackgroundResource(R.drawable.cycle_large);
		imgFoot.setBackgroundResource(R.drawable.walk_large);
		imgTruck.setBackgroundResource(R.drawable.truck_large);
		etColor.setVisibility(View.VISIBLE);
		etModel.setVisibility(View.VISIBLE);
		etLicensePlate.setVisibility(View.VISIBLE);
		textInputLayoutLicensePlate.setVisibility(View.VISIBLE);
		textInputLayoutColor.setVisibility(View.VISIBLE);
		textInputLayoutModel.setVisibility(View.VISIBLE);
		etColor.clearFocus();
	}

	/**
	 * Sends the vehicle to the server only when the selected type or one of the three text fields
	 * differs from fleetInfo. With no difference nothing is sent and isVehicleInfoSaving is left
	 * as it is. Without a fleetInfo nothing is sent either.
	 */
	private void saveVehicleInfo() {
		if (fleetInfo == null) {
			return;
		}
		// Example: changing only the color from "Red" to "Blue" makes colorChanged true, so the
		// request goes out with the unchanged type, model and licence plus the new color.
		boolean vehicleTypeChanged = selectedVehicleType != Utils.toInt(fleetInfo.getTransport_type(), 0);
			boolean modelChanged = !Utils.get(etModel).equals(Utils.assign(fleetInfo.getTransport_desc()));
			boolean colorChanged = !Utils.get(etColor).equals(Utils.assign(fleetInfo.getColor()));
			boolean licensePlateChanged = !Utils.get(etLicensePlate).equals(Utils.assign(fleetInfo.getLicense()));
			boolean vehicleInfoChanged = vehicleTypeChanged || modelChanged || colorChanged || licensePlateChanged;
			if (vehicleInfoChanged) {
				isVehicleInfoSaving = true;
				Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(selectedVehicleType);
				// Fields a type does not use are cleared before being read. A FOOT or SELECT save
				// therefore sends an empty model, color and licence, and a BICYCLE save sends an
				// empty model and licence.
				switch (transportType) {
					case SELECT:
					case FOOT:
						etLicensePlate.setText("");
						etModel.setText("");
						etColor.setText("");
						break;
					case BICYCLE:
						etLicensePlate.setText("");
						etModel.setText("");
						break;
				}
				final String licenceNumber = Utils.get(etLicensePlate);
				final String color = Utils.get(etColor);
				final String model = Utils.get(etModel);
				// The request carries the session fields from Dependencies plus the four vehicle
				// values.
				CommonParams commonParams = new CommonParams
						.Builder()
						.add("access_token", Dependencies.getAccessToken(this))
						.add("timezone", Dependencies.getTimeZoneInMinutes())
						.add("device_type", Dependencies.ANDROID)
						.add("device_token", Dependencies.getDeviceToken(this))
						.add("transport_type", selectedVehicleType)
						.add("transport_desc", model)
						.add("license", licenceNumber)
						.add("color", color)
						.build();
				RestClient.getApiInterface(this).editProfile(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this) {
					@Override
					public void success(CommonResponse commonResponse) {
						// fleetInfo is updated only after the server accepts the edit. It uses the
						// values captured when the request was built, so typing in the fields
						// after sending does not reach it.
						fleetInfo.setTransport_type(String.valueOf(selectedVehicleType));
						fleetInfo.setTransport_desc(model);
						fleetInfo.setColor(color);
						fleetInfo.setLicense(licenceNumber);
						onVehicleInfoChange();
					}

					@Override
					public void failure(APIError error) {
						// Retry calls saveVehicleInfo again. Since fleetInfo was not updated, the
						// comparison runs against the old values and the current field contents
						// are sent again. isVehicleInfoSaving stays set until a success or Cancel.
						new OptionsDialog.Builder(SettingsActivity.this)
								.message(getString(R.string.failed_to_save_profile_text) + error.getMessage())
								.positiveButton(R.string.retry_text)
								.negativeButton(R.string.cancel_text)
								.listener(new OptionsDialog.Listener() {
									@Override
									public void performPositiveAction(int purpose, Bundle backpack) {
										saveVehicleInfo();
									}

									@Override
									public void performNegativeAction(int purpose, Bundle backpack) {
										// Cancel shows the saved vehicle again and lets the screen close.
										onVehicleInfoChange();
									}
								})
								.build().show();
					}
				});
			}
	}



	/**
	 * A tile switches the type only when it differs from the current one. The bicycle tile is the
	 * exception: it always reruns manageIconUI, which clears model and licence again, and it opens
	 * the keyboard on the color field only when switching to bicycle.
	 */
	public void onSelectVehicleType(View v) {
		switch (v.getId()) {
			case R.id.rlFoot:
                if (selectedVehicleType != Constants.TransportType.FOOT.code){
					manageIconUI(Constants.TransportType.FOOT);

				}
				break;

			case R.id.rlCycle:
				if (selectedVehicleType != Constants.TransportType.BICYCLE.code){
					Utils.showSoftKeyboard(this, etColor);
				}
				manageIconUI(Constants.TransportType.BICYCLE);


				break;
			case R.id.rlScooter:
				if (selectedVehicleType != Constants.TransportType.SCOOTER.code)
				 manageIconUI(Constants.TransportType.SCOOTER);

				break;
			case R.id.rlBike:
				if (selectedVehicleType != Constants.TransportType.BIKE.code)
				  manageIconUI(Constants.TransportType.BIKE);
				break;
			case R.id.rlCar:
				if (selectedVehicleType != Constants.TransportType.CAR.code)
				 manageIconUI(Constants.TransportType.CAR);
				break;
			case R.id.rlTrucke:
				if (selectedVehicleType != Constants.TransportType.TRUCK.code)
				 manageIconUI(Constants.TransportType.TRUCK);
				break;
			default:
				break;

		}
	}

	/**
	 * The sheet and overlay are hidden only when the slide-out ends. During the 400 ms animation
	 * the sheet still counts as visible to performBackAction and closeOverlayLayout.
	 */
	public void closeLayoutWithAnimation(final View layout) {
		YoYo.with(Techniques.SlideOutDown)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						vOverlay.setVisibility(View.GONE);
						layout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				})
				.duration(400)
				.playOn(layout);
	}

	/**
	 * The sheet and overlay become visible when the slide-in starts so that the sheet is drawn
	 * while it moves. The overlay behind it sends taps through onClick to closeOverlayLayout.
	 */
	private void openLayoutWithAnimation(final View layout) {
		YoYo.with(Techniques.SlideInUp)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						layout.setVisibility(View.VISIBLE);
						vOverlay.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				})
				.duration(400)
				.playOn(layout);
	}

	/**
	 * Uses the same sheet order as performBackAction but has no wait checks and never finishes the
	 * activity. If no sheet is open, it does nothing.
	 */
	private void closeOverlayLayout() {
		if(layoutVehicleSetting.getVisibility() == View.VISIBLE){
			closeLayoutWithAnimation(layoutVehicleSetting);
		}
		else if(layoutRingtoneSetting.getVisibility() == View.VISIBLE){
			closeLayoutWithAnimation(layoutRingtoneSetting);
		}
		else if(layoutLanguageSetting.getVisibility() == View.VISIBLE){
			closeLayoutWithAnimation(layoutLanguageSetting);
		}
		else if(layoutVibrationSetting.getVisibility() == View.VISIBLE){
			closeLayoutWithAnimation(layoutVibrationSetting);
		}
		else if(layoutNavigationAppSetting.getVisibility() == View.VISIBLE){
			closeLayoutWithAnimation(layoutNavigationAppSetting);
		}else if(layoutMapStyleSetting.getVisibility() == View.VISIBLE){
			closeLayoutWithAnimation(layoutMapStyleSetting);
		}
	}

}
