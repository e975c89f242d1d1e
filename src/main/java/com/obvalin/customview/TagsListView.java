/*
 * Shows the tags as a list that folds open and shut under a fixed label on the verification
 * screen. render hands the strings to a TagListViewAdapter in a vertical RecyclerView. Tapping the
 * header slides the list down or up and turns the arrow icon half a turn. The slide-up animation
 * hides the list only when it ends, and the rotate animation's end listener flips the icon's
 * rotation between 0 and 180 degrees so the arrow keeps its new direction.
 */
package com.obvalin.customview;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.adapter.TagListViewAdapter;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class TagsListView implements View.OnClickListener {

    private VerificationActivity activity;
    private Animation animationUp, animationDown;
    private RelativeLayout rlCheckList;
    private ImageView ivCheckList;
    private TextView tvCustomFieldLabel;
    private View view;
    private ArrayList<String> tagsList;
    private RecyclerView rvCheckList;
    private RotateAnimation rotateAnimation;

    /**
     * The activity must be a VerificationActivity or the cast throws; the animations are built
     * before the header gets its click listener, since onClick uses them.
     */
    public TagsListView(Activity activity) {

        this.activity = (VerificationActivity) activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_tags_list, null);
        rlCheckList = (RelativeLayout) view.findViewById(R.id.rlCheckList);
        ivCheckList = (ImageView) view.findViewById(R.id.ivChecklist);
        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        rvCheckList = (RecyclerView) view.findViewById(R.id.rvCheckList);
        setAnimations();
        Utils.setOnClickListener(this, rlCheckList);
    }

    /**
     * Function to render the tags List view
     *
     * @return return tags view
     */
    public View render(ArrayList<String> tagsList) {
        // The list is stored and given to the adapter as it is, so the caller's ArrayList backs
        // the rows.
        this.tagsList = tagsList;
        tvCustomFieldLabel.setText(R.string.tags);
        TagListViewAdapter tagListViewAdapter = new TagListViewAdapter(activity, tagsList);
        rlCheckList.setOnClickListener(this);
        rvCheckList.setLayoutManager(new LinearLayoutManager(activity));
        rvCheckList.setAdapter(tagListViewAdapter);
        return view;
    }

    private void performSaveAction() {
        TextUtils.join(", ", tagsList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCheckList:
                if (Utils.isClickable()) {
                    // isShown is false while the list is GONE, so the current visibility picks
                    // whether to collapse or expand.
                    if (rvCheckList.isShown()) {
                        rvCheckList.startAnimation(animationUp);
                    } else {
                        // The list is made visible before the slide-down starts so the animation
                        // has something to draw.
                        rvCheckList.setVisibility(View.VISIBLE);
                        rvCheckList.startAnimation(animationDown);
                    }
                    // The arrow turns on every accepted tap, in either direction, and its end
                    // listener records the new angle.
                    ivCheckList.startAnimation(rotateAnimation);
                }
                break;
        }
    }

    private void setAnimations() {
        animationUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        animationDown = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        animationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the slide-up to finish, so the list stays visible while it
                // animates away.
                rvCheckList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Pivots at the centre of the icon (0.5 of its width and height) and turns 180 degrees in
        // 250 ms at constant speed.
        rotateAnimation = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not change the view's rotation property, so the end
                // listener sets it by hand: 0 becomes 180 and 180 becomes 0.
                if (ivCheckList.getRotation() == 180.0f) {
                    ivCheckList.setRotation(0.0f);
                } else {
                    ivCheckList.setRotation(180.0f);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
