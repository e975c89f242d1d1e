/*
 * Each row inflates layout_skills_item, and its ViewHolder binds that view once through data
 * binding. onBindViewHolder then puts the skill name at that position into the bound text view and
 * applies the regular font. The row count comes from the list passed to the constructor.
 */
package com.obvalin.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.databinding.LayoutSkillsItemBinding;
import com.obvalin.utility.Font;

import java.util.ArrayList;

/**
 * Lists the agent's skills, one name a row.
 */
public class SkillsAdapter extends RecyclerView.Adapter<SkillsAdapter.ViewHolder> {

    /**
     * The list is kept as given; null is allowed and shows no rows.
     */
    private ArrayList<String> skills;

    public SkillsAdapter(ArrayList<String> skills) {
        this.skills = skills;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_skills_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.skillsItemBinding.tvSkill.setText(skills.get(position));
        // The typeface is applied on every bind, so recycled rows also get it.
        holder.skillsItemBinding.tvSkill.setTypeface(Font.getRegular(holder.itemView.getContext()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return skills == null ? 0 : skills.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LayoutSkillsItemBinding skillsItemBinding;

        ViewHolder(View itemView) {
            super(itemView);
            // The binding is made once for each holder and reused each time the holder is rebound.
            this.skillsItemBinding = DataBindingUtil.bind(itemView);
        }
    }
}
