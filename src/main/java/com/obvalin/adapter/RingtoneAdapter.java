/*
 * Lists the titles of the device's ringtones and marks the one saved as the notification tone.
 * getRingtoneList queries RingtoneManager and fills two lists that share indexes, titles and URI
 * strings. Tapping a row saves that index's URI and title in AppManager and passes the title to
 * the SettingsActivity. The context must be a SettingsActivity, because the click handler casts it
 * to one.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.SettingsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.utility.Font;

import java.util.ArrayList;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> mArrayList;
    private ArrayList<String> mFilteredList;
    private RingtoneManager ringtoneManager;
    private ArrayList<String> ringtoneUriList, ringtoneNameList;
    private AppManager appManager;
    private Constants.AppLanguage[] appLanguages;

    public RingtoneAdapter(Context context) {
        this.context = context;
        // Each call runs a new query and rebuilds both lists. After the second call below,
        // mFilteredList is the same object as ringtoneNameList, and ringtoneUriList matches it
        // index by index.
        this.mArrayList = getRingtoneList();
        this.mFilteredList = getRingtoneList();

        appManager = AppManager.getInstance();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ringtone_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Sets the title font on every bind.
        Font.bind(context, 3, viewHolder.tvRingtone);


        viewHolder.tvRingtone.setText(mFilteredList.get(position));

        // The tone is matched by title, so every ringtone whose title equals the saved name gets
        // the blue marker. The marker is set both ways because holders are reused.
        if (appManager.getNotificationToneName(context).equals(mFilteredList.get(position))) {
            viewHolder.imgRightArrow.setImageResource(R.drawable.ic_right_traingle_blue);
        } else {
            viewHolder.imgRightArrow.setImageResource(R.drawable.ic_right_triangle_black);
        }

        viewHolder.rlRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The bound position indexes both lists, so the saved URI and title belong to the
                // same ringtone.
                appManager.setNotificationTone(context, ringtoneUriList.get(position));
                appManager.setNotificationToneName(context, ringtoneNameList.get(position));
                ((SettingsActivity) context).closeNotificationSoundChooser(viewHolder.tvRingtone.getText().toString());


            }
        });


    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRingtone;
        private RelativeLayout rlRingtone;
        private ImageView imgRightArrow;

        public ViewHolder(View view) {
            super(view);

            rlRingtone = (RelativeLayout) view.findViewById(R.id.rlRingtone);
            imgRightArrow = (ImageView) view.findViewById(R.id.imgRightArrow);
            tvRingtone = (TextView) view.findViewById(R.id.tvRingtone);


        }
    }

    public interface RingtoneSelected {
        /**
         * Describes the callback that closes the chooser, given the chosen tone's title.
         */
        void closeNotificationSoundChooser(String toneName);
    }

    public ArrayList<String> getRingtoneList() {

        // A new RingtoneManager limited to ringtones is created on each call.
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();
        ringtoneUriList = new ArrayList<>();
        ringtoneNameList = new ArrayList<>();
        // Walks the cursor row by row, taking the title from the title column and the URI at the
        // cursor's current position. The + "" turns the Uri into a string.
        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            Log.e("getRingtoneList: ", notificationTitle);

            String notificationUri = ringtoneManager.getRingtoneUri(cursor.getPosition()) + "";
            Log.e("getRingtoneUriList: ", notificationUri);

            ringtoneNameList.add(notificationTitle);
            ringtoneUriList.add(notificationUri);

        }
        // The cursor is closed once every row has been read. The result is empty if the device
        // lists no ringtones.
        cursor.close();
        return ringtoneNameList;
    }
}
