package com.brivevik;

// Stand-in for the bundled chat SDK's conversation screen: a plain screen titled by the chat's
// label or transaction id, in the configured colours (no messages: the chat service is not
// rebuilt).

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FuguChatActivity extends Activity {
    private static final String EXTRA_TITLE = "com.brivevik.TITLE";
    private static final String EXTRA_SUBTITLE = "com.brivevik.SUBTITLE";

    static Intent intent(Context context, String title, String subtitle) {
        return new Intent(context, FuguChatActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SUBTITLE, subtitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        FuguConfig config = FuguConfig.getInstance();
        FuguColorConfig colors = config != null ? config.getColorConfig() : new FuguColorConfig.Builder().build();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(colors.color(FuguColorConfig.ACTION_BAR_BG, Color.DKGRAY));
        if (config != null && config.getHomeUpIndicatorDrawableId() != 0) {
            ImageView back = new ImageView(this);
            back.setImageResource(config.getHomeUpIndicatorDrawableId());
            back.setPadding(0, 0, padding, 0);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            bar.addView(back);
        }
        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setTextSize(20);
        tvTitle.setTextColor(colors.color(FuguColorConfig.ACTION_BAR_TEXT, Color.WHITE));
        bar.addView(tvTitle);

        TextView tvSubtitle = new TextView(this);
        tvSubtitle.setText(getIntent().getStringExtra(EXTRA_SUBTITLE));
        tvSubtitle.setPadding(padding, padding, padding, padding);
        tvSubtitle.setTextColor(colors.color(FuguColorConfig.TEXT_COLOR_PRIMARY, Color.DKGRAY));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(colors.color(FuguColorConfig.CHAT_BG, Color.WHITE));
        layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(tvSubtitle);
        setContentView(layout);
    }
}
