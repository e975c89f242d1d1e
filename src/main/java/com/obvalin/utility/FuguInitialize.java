/*
 * Sets up the Fugu chat library for the app and builds the user identity it needs.
 * initializeFuguHandler picks the live or test environment from Config.isRelease and calls init.
 * It then sets the back icon and a fixed colour palette on FuguConfig.getInstance(), which is why
 * init runs first. getFuguUserData creates the CaptureUserData that callers pass into
 * initializeFuguHandler.
 */
package com.obvalin.utility;

import android.app.Activity;

import com.brivevik.CaptureUserData;
import com.brivevik.FuguColorConfig;
import com.brivevik.FuguConfig;
import com.obvalin.R;
import com.obvalin.appdata.Config;

public class FuguInitialize implements FuguColorConfigStrings{

    /* App Chat */
    public static void initializeFuguHandler(Activity activity, CaptureUserData captureUserData,int appType,String fuguSecretKey) {
        // The two branches differ only in the environment string; the app type, key, activity,
        // user data and provider authority are the same.
        if(Config.isRelease()) {
            FuguConfig.init(appType,fuguSecretKey, activity, "live", captureUserData, "com.jugnoo.delivery.provider");
        }
        else
        {
            FuguConfig.init(appType,fuguSecretKey, activity, "test", captureUserData, "com.jugnoo.delivery.provider");
        }
        FuguConfig.getInstance().setHomeUpIndicatorDrawableId(R.drawable.back);
        // Colours are hex RGB strings; the action bar and the primary theme colour share the same
        // blue.
        FuguColorConfig colorConfig = new FuguColorConfig.Builder()
                .fuguActionBarBg("#274BA0")
                .fuguActionBarText("#FFFFFF")
                .fuguBgMessageYou("#595868")
                .fuguBgMessageFrom("#FFFFFF")
                .fuguPrimaryTextMsgYou("#FFFFFF")
                .fuguMessageRead("#7ED321")
                .fuguPrimaryTextMsgFrom("#595968")
                .fuguSecondaryTextMsgYou("#FFFFFF")
                .fuguSecondaryTextMsgFrom("#595968")
                .fuguTextColorPrimary("#595968")
                .fuguChannelDateText("#AAAAAA")
                .fuguChatBg("#F2F2F2")
                .fuguBorderColor("#DEDEDE")
                .fuguChatDateText("#51445C")
                .fuguThemeColorPrimary("#274BA0")
                .fuguThemeColorSecondary("#2C2333")
                .fuguTypeMessageBg("#FFFFFF")
                .fuguTypeMessageHint("#8E8E8E")
                .fuguTypeMessageText("#2C2333")
                .fuguChannelBg("#FFFFFF")
                .build();
        FuguConfig.getInstance().setColorConfig(colorConfig);

    }
        /* App Chat */

    public static CaptureUserData getFuguUserData(String mUserID, String mName, String mEmail, String mPhoneNo) {
        // The unique key is the user ID with "_driver" appended, so ID 42 becomes "42_driver".
        return new CaptureUserData.Builder()
                .userUniqueKey(mUserID + "_driver")
                .fullName(mName)
                .email(mEmail)
                .phoneNumber(mPhoneNo)
                .build();
    }
}
