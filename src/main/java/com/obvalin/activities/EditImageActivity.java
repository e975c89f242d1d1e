/*
 * Shows a local image file with rounded corners and lets the user add a caption. Send returns the
 * file path and the trimmed caption as the activity result. When the "required" extra is true, the
 * send button stays hidden until the caption has non-whitespace text.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.plugin.RoundedCornerTransform;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

import java.io.File;

public class EditImageActivity extends BaseActivity implements View.OnClickListener
        , TextWatcher {

    private final int iBack = R.id.rlBack, iSend = R.id.fabSend;
    /*Views*/
    private EditText etCaptions;
    private FloatingActionButton fabSend;
    /*Variables*/
    private String image;
    private boolean isCaptionMandatory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras with an "image" file path and a "required" flag.
        image = getIntent().getExtras().getString("image");
        isCaptionMandatory = getIntent().getExtras().getBoolean("required");
        setContentView(R.layout.activity_edit_image);
        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        etCaptions = (EditText) findViewById(R.id.etCaptions);
        RelativeLayout rlBack = (RelativeLayout) findViewById(iBack);
        fabSend = (FloatingActionButton) findViewById(iSend);
        Picasso.with(EditImageActivity.this).load(new File(image)).transform(new RoundedCornerTransform()).placeholder(R.mipmap.image_placeholder).into(ivImage);
        // The watcher is added only when a caption is required, so with an optional caption the
        // button is always visible.
        if (isCaptionMandatory) {
            fabSend.hide();
            etCaptions.addTextChangedListener(this);
        }
        Utils.setOnClickListener(this, rlBack, fabSend);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iBack:
                // Back finishes without setting a result.
                finish();
                break;
            case iSend:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("image", image);
                // The caption is trimmed and may be empty when it is not required.
                bundle.putString("captions", etCaptions.getText().toString().trim());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text made only of whitespace counts as empty.
        if (s.toString().trim().isEmpty()) {
            fabSend.hide();
        } else {
            fabSend.show();
        }
    }
}
