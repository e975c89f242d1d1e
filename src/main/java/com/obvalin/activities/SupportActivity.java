/*
 * Support screen with three taps. Call opens the dialer with a fixed number, and Support opens the
 * chat library's conversation list under the "SUPPORT" key. Close and the system back press both
 * go through performBackAction, so either way leaves with the same exit transition.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brivevik.FuguConfig;
import com.obvalin.R;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class SupportActivity extends BaseActivity implements View.OnClickListener {

    Button callus, chatSupport;
    RelativeLayout backBtn;

    /**
     * The Constant TAG.
     */
    private final static String TAG = SupportActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        callus=(Button)findViewById(R.id.btnCallus);
        chatSupport = (Button)findViewById(R.id.btnSupport);
        backBtn=(RelativeLayout)findViewById(R.id.rlCloseMenu) ;
        callus.setOnClickListener(this);
        chatSupport.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.rlCloseMenu:
                performBackAction();
                break;
            case R.id.btnSupport:

                initFugu();
                break;

            case R.id.btnCallus:
                // The number string is handed unchanged to the dialer helper.
                Utils.openCallDialer(this, "5550100199");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
    private void performBackAction(){

            Transition.exit(this);
    }

    private  void initFugu(){
        try {
            // Exceptions thrown while opening the conversations are caught and printed, so a
            // failing tap leaves the user on this screen.
            FuguConfig.getInstance().showConversations(this, "SUPPORT");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
