/*
 * Shows a flat list of apps with a selection mark for a ListView. Selection lives in a map keyed
 * by package name that setData stores in a static field, so every instance and getSelectedMap
 * share whichever map was set last. A tap adds or removes the row's package and redraws the list.
 * setData must come before any row is drawn, since getView reads selectedMap.
 */
package com.norvomex.module.applock.theme.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.module.applock.theme.R;
import com.norvomex.module.applock.theme.entities.AppEntity;
import com.norvomex.module.applock.theme.presenter.AppLockPresenter;
import com.norvomex.module.applock.theme.views.AnimationImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class guideAdapter extends BaseAdapter {

    ArrayList<AppEntity> entities = new ArrayList<AppEntity>();
    LayoutInflater inflater;

    AppLockPresenter presenter;

    public guideAdapter(Context context, AppLockPresenter presenter) {
        this.inflater = LayoutInflater.from(context);
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its ViewHolder in the view's tag, so findViewById runs only when a
        // row is first inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tutorial_list_it_lock, parent, false);

            holder.iconView = (AnimationImageView) convertView.findViewById(R.id.icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.selectionView = (ImageView) convertView.findViewById(R.id.bg_sel);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppEntity entity = entities.get(position);
        holder.nameView.setText(entity.label);

        // Icons are always requested with true here, whatever the list's scroll state.
        presenter.loadIcon(holder.iconView, entity.packageName, true);

        if (selectedMap.containsKey(entity.packageName)) {
            holder.selectionView.setEnabled(true);
        } else {
            holder.selectionView.setEnabled(false);
        }

        // A new listener is set on every bind so that it captures the entity now at this position;
        // a recycled row would otherwise toggle the app it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!selectedMap.containsKey(entity.packageName)) {
                    // Only the presence of the key counts as selected; the value 0 is never read
                    // here.
                    selectedMap.put(entity.packageName, 0);
                } else {
                    selectedMap.remove(entity.packageName);
                }

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Static, so it is shared by all instances and replaced by each setData call.
     */
    static HashMap selectedMap;

    public void setData(ArrayList<AppEntity> entities, HashMap selectedMap) {
        this.entities = entities;

        guideAdapter.selectedMap = selectedMap;

        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView selectionView;
        AnimationImageView iconView;
        TextView nameView;
    }

    public static HashMap getSelectedMap() {
        return selectedMap;
    }
}
