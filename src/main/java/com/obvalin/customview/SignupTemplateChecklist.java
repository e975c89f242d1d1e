/*
 * Builds the collapsible checklist view for one custom field. The constructor inflates the layout
 * and loads the animations, and render fills it in. render labels the field, parses its checklist
 * items from JSON, and writes them straight back into the field's fleet data before giving the
 * list to the adapter. Tapping the header row expands or collapses the list with slide animations
 * and turns the arrow through 180 degrees. render must run before the view is shown, because the
 * adapter and layout manager are set only there.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.adapter.SignupTemplateChecklistAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.model.CustomField;
import com.obvalin.model.CustomFieldCheckListItem;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SignupTemplateChecklist implements View.OnClickListener, CustomField.Listener {

    private VerificationActivity activity;
    private View view;
    private RelativeLayout rlCheckList;
    private ImageView ivCheckList;
    private TextView tvCustomFieldLabel;
    private RecyclerView rvCheckList;
    private CustomField customField;
    private Animation animationUp;
    private Animation animationDown;
    private RotateAnimation rotateAnimation;
    /**
     * List parsed by getChecklist and turned back into JSON by performSaveAction. It stays null
     * when the source JSON is null or empty, because Gson returns null for that input.
     */
    private ArrayList<CustomFieldCheckListItem> checkListItems;

    public SignupTemplateChecklist(Activity host) {
        this.activity = (VerificationActivity) host;
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so whoever adds the returned view to a container decides its
        // layout params.
        view = inflater.inflate(R.layout.layout_signup_template_checklist, null);
        rlCheckList = view.findViewById(R.id.rlCheckList);
        ivCheckList = view.findViewById(R.id.ivChecklist);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        rvCheckList = view.findViewById(R.id.rvCheckList);
        setAnimations();
        Utils.setOnClickListener(this, rlCheckList);
    }

    private void setAnimations() {
        animationUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        animationDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        // The collapse animation sets the list to GONE only when it ends, so the list stays
        // visible while it slides up. The expand path sets VISIBLE before starting, so slide_down
        // needs no listener.
        animationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rvCheckList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Pivot is the arrow's centre. The animation is not kept after it ends, so the listener
        // below moves the real rotation property to match. First tap: rotation is 0, the arrow
        // animates to 180 and ends set to 180. Second tap: it animates on from 180 and ends set
        // back to 0.
        rotateAnimation = new RotateAnimation(0.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An exact float compare is enough here because only 0.0f and 180.0f are ever
                // assigned.
                if (ivCheckList.getRotation() == 180.0f) {
                    ivCheckList.setRotation(0.0f);
                }else{
                    ivCheckList.setRotation(180.0f);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public View render(CustomField customField) {
        this.customField = customField;
        // Registers this view as the field's listener, which lets the field call reflect, getView
        // and getStatus on it.
        this.customField.setListener(this);
        String label = Utils.assign(this.customField.getDisplayName(), "Custom Field");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);
        // Mandatory fields get a red asterisk. For example, the label "Odometer" has length 8, so
        // the span covers characters 8 to 9.
        if (this.customField.isMandatory()) {
            String message = "*";
            int start = builder.length();
            builder.append(message);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvCustomFieldLabel.setText(builder);
        //LayoutManager needed for adapter.
        rvCheckList.setLayoutManager(new LinearLayoutManager(activity));
        setAdapter();
        return view;
    }

    private void setAdapter() {
        try {
            checkListItems = getChecklist(customField);
            if (checkListItems != null) {
                // Saving right away means fleet data holds the list even when it was read from
                // getData. On later renders getChecklist therefore reads fleet data instead.
                performSaveAction();
                SignupTemplateChecklistAdapter signupTemplateChecklistAdapter = new SignupTemplateChecklistAdapter(activity, checkListItems, customField);
                rvCheckList.setAdapter(signupTemplateChecklistAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(activity, "Parse problem", rlCheckList, 0);
        }
    }

    /**
     * Saves the current checklist items as JSON into the field's fleet data.
     * */
    private void performSaveAction() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType();
        String updateValue = gson.toJson(checkListItems, type);
        this.customField.setFleet_data(updateValue);
    }

    private ArrayList<CustomFieldCheckListItem> getChecklist(CustomField customField) throws Exception {
        Gson gson;
        Type type;
        Log.e("ContentValues", "CustomField: " + customField.toString());
        Log.e("ContentValues", "CustomField Data: " + customField.getData());
        // A null or empty fleet data value falls back to getData. Any other text, including
        // whitespace only, is parsed as fleet data.
        if (customField.getFleet_data() == null) {
            gson = new Gson();
            type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(customField.getData(), type);
        }else if (customField.getFleet_data().equalsIgnoreCase("")) {
            gson = new Gson();
            type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(customField.getData(), type);
        }else {
            gson = new Gson();
            type = new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType();
            return gson.fromJson(customField.getFleet_data(), type);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlCheckList:
                // When Utils.isClickable returns false, the whole toggle is skipped, including the
                // arrow rotation.
                if (Utils.isClickable()) {
                    // isShown is true only if the list and all its ancestors are visible. After a
                    // collapse finishes the list is GONE, so the next tap expands it.
                    if (rvCheckList.isShown()) {
                        rvCheckList.startAnimation(animationUp);
                    } else {
                        rvCheckList.setVisibility(View.VISIBLE);
                        rvCheckList.startAnimation(animationDown);
                    }
                    ivCheckList.startAnimation(rotateAnimation);
                }
                break;
        }
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // This view reports no status, unlike the image field, which works one out from its
        // uploads.
        return null;
    }

    @Override
    public void reflect(CustomField customField) {

    }
}
