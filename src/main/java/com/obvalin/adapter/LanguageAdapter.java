/*
 * Lists every language defined in Constants.AppLanguage, in enum order, and applies the one the
 * user taps. The list of names is built during field initialisation, and that same step stores the
 * enum array and the AppManager that the click handler later uses. A tap logs which language was
 * chosen, sets that language's code through AppManager, and reports the name back to the hosting
 * SettingsActivity.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.SettingsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.utility.Font;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    /**
     * The first initializer calls getLanguageList, which also sets appManager and appLanguages for the
     * click handler. They run before the constructor body.
     */
    private ArrayList<String> mArrayList = getLanguageList();
    /**
     * Shown rows come from this copy. Click handling maps a position straight into appLanguages,
     * which holds only while this list keeps the enum order.
     */
    private ArrayList<String> mFilteredList = new ArrayList<>(mArrayList);
    /**
     * Set on each tap to the chosen enum value just before its code is applied.
     */
    private Constants.AppLanguage language;
    private AppManager appManager;
    private Context context;

    private Constants.AppLanguage[] appLanguages;

    public interface LanguageSelected {
        void onLanguageSelected(String language);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_row, viewGroup, false);
        return new ViewHolder(view);
    }

    public LanguageAdapter(Context context) {
        this.context = context;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Font.bind(context, 3, new TextView[]{viewHolder.tvLanguage});
        // Row text is the language name, which the click handler logs and passes back to the host.
        viewHolder.tvLanguage.setText(mFilteredList.get(position));
        viewHolder.llLanguageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is used as an enum index: row 2 selects the third declared
                // language.
                language = appLanguages[position];
                Bundle bundle = new Bundle();
                bundle.putString("language_selected", "" + viewHolder.tvLanguage.getText());
                AppManager.getInstance().logFirebaseEvent("setting_select_language_selected", bundle);
                // The language is set through AppManager before the host is told, so the host
                // already sees the new setting when it reacts.
                appManager.setLanguage(context, language.code);
                ((SettingsActivity) context).onLanguageSelected(viewHolder.tvLanguage.getText().toString());
            }
        });
    }


    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Each call logs the "setting_select_language" event, so every new adapter records one event.
     * It also refreshes appManager and appLanguages, and returns the names in the enum's declared
     * order.
     */
    public ArrayList<String> getLanguageList() {
        appManager =AppManager.getInstance();
        AppManager.getInstance().logFirebaseEvent("setting_select_language");
        appLanguages = Constants.AppLanguage.values();
        int languagesCount = appLanguages.length;
        ArrayList<String> languageNames = new ArrayList<>();
        for (int i = 0; i < languagesCount; i++) {
            Constants.AppLanguage appLanguage = appLanguages[i];
            languageNames.add(appLanguage.name);
        }
        return languageNames;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLanguage;
        private LinearLayout llLanguageRow;

        public ViewHolder(View view) {
            super(view);
            llLanguageRow = (LinearLayout) view.findViewById(R.id.layout_language_row);
            tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
        }
    }
}
