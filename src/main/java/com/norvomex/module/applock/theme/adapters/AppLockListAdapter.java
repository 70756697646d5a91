/*
 * Flattens a list of app sections into one RecyclerView list in which each section starts with a
 * header row followed by its app rows. setEntities must run before the list asks for counts or
 * types, because getItemViewType and getEntity read sectionOffsets, which holds the flat position
 * of each header. getItemViewType, findSectionIndex and getEntity map a flat position back to a
 * header or to an app within its section. Tapping an app row hands the entity to the presenter,
 * shows a toast built from the entity's selected flag, and redraws the whole list.
 */
package com.norvomex.module.applock.theme.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvomex.module.applock.theme.R;
import com.norvomex.module.applock.theme.entities.AppEntity;
import com.norvomex.module.applock.theme.presenter.AppLockPresenter;
import com.norvomex.module.applock.theme.views.AnimationImageView;
import com.norvomex.module.applock.theme.views.RecyclerScroller;

import java.util.ArrayList;

public class AppLockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat position of each section's header row, in ascending order, filled by setEntities.
     * Example: sections of 2, 0 and 3 apps give {0, 3, 4} and itemCount 8.
     */
    int[] sectionOffsets;
    int itemCount = 0;
    boolean initialized = false;

    ArrayList<ArrayList<AppEntity>> entities;

    LayoutInflater inflater;
    RecyclerScroller scroller;
    AppLockPresenter presenter;

    public AppLockListAdapter(Context context, RecyclerScroller scroller, AppLockPresenter presenter) {
        super();
        inflater = LayoutInflater.from(context);
        this.scroller = scroller;
        this.presenter = presenter;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header row and 2 an app row. The loop can stop at the first larger offset
        // because offsets ascend: with {0, 3, 4}, position 3 gives 1 and position 2 gives 2.
        int type = 2;

        for (int sectionOffset : sectionOffsets) {
            if (position == sectionOffset){
                type = 1;
                break;
            }

            if (position < sectionOffset) {
                break;
            }
        }

        return type;
    }

    /**
     * Holds the last toast shown so that a new tap cancels it instead of queuing behind it.
     */
    Toast toast;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 2) {
            View view = inflater.inflate(R.layout.ivy_applock_module_list_it, parent, false);
            final AppLockViewHolder holder = new AppLockViewHolder(view);
            viewHolder = holder;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // A tap before the refresh of the previous one has laid the rows out again
                    // has no position yet.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AppEntity app = getEntity(position);
                    presenter.onAppClicked(app);

                    if (toast != null) {
                        toast.cancel();
                    }

                    // The message is chosen from app.selected as it stands after
                    // presenter.onAppClicked, so it reports the state the presenter left.
                    toast = Toast.makeText(inflater.getContext(), inflater.getContext()
                            .getString(app.selected ?
                                    R.string.lock_success :
                                    R.string.unlock_success, app.label), Toast.LENGTH_SHORT);
                    toast.show();
                    notifyDataSetChanged();
                }
            });

        } else if (viewType == 1) {
            View v = inflater.inflate(R.layout.ivy_applock_module_list_header, parent, false);
            viewHolder = new AppLockHeaderViewHolder(v);

        }

        // Stays null for any type other than 1 or 2; getItemViewType produces only those two.
        return viewHolder;
    }

    public static class AppLockViewHolder extends RecyclerView.ViewHolder {
        AnimationImageView iconView;
        TextView nameView;
        ImageView lockView;

        public AppLockViewHolder(View itemView) {
            super(itemView);
            iconView = (AnimationImageView) itemView.findViewById(R.id.applock_app_icon);
            nameView = (TextView) itemView.findViewById(R.id.applock_app_name);
            lockView = (ImageView) itemView.findViewById(R.id.applock_lock_icon);
        }
    }

    public static class AppLockHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public AppLockHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.applock_app_header_name);
        }
    }

    /**
     * Returns the index of the section whose header sits exactly at position, or 0 when no header
     * matches.
     */
    private int findSectionIndex(int position) {
        int sectionIndex = 0;

        for(int si = 0; si < sectionOffsets.length; si++) {
            if (position == sectionOffsets[si]) {
                sectionIndex = si;
                break;
            }
        }

        return sectionIndex;
    }

    private static final int[] HEADER_TITLES = {R.string.app_header_social, R.string.app_header_system, R.string.app_header_apps};

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppLockHeaderViewHolder) {
            int headerIndex = findSectionIndex(position);
            ArrayList<AppEntity> entities = this.entities.get(headerIndex);
            AppLockHeaderViewHolder header = (AppLockHeaderViewHolder) holder;

            // Header rows are bound by setting their view to GONE, so no title text is shown.
            header.itemView.setVisibility(View.GONE);
        } else {
            AppEntity app = getEntity(position);
            AppLockViewHolder itemHolder = (AppLockViewHolder) holder;
            itemHolder.nameView.setText(app.label);
            // The last argument is true only while the list is at rest.
            presenter.loadIcon(itemHolder.iconView, app.packageName, !scroller.isScrolling());
            itemHolder.lockView.setEnabled(app.selected);
        }
    }

    /**
     * Finds the first header offset above position; the row belongs to the section before it, at
     * position minus that section's header offset minus 1 for the header. With {0, 3, 4}: position
     * 2 gives section 0, index 1; position 6 passes every check and falls to the last section,
     * index 6 - 4 - 1 = 1. A header position would give index -1, so only app rows may call this.
     */
    public AppEntity getEntity(int position) {
        for(int i = 1; i < sectionOffsets.length; i++) {
            if (position < sectionOffsets[i]) {
                return entities.get(i - 1).get(position - sectionOffsets[i - 1] - 1);
            }
        }

        return entities.get(sectionOffsets.length - 1).get(position - sectionOffsets[sectionOffsets.length - 1] - 1);
    }

    /**
     * Each section takes its size plus one rows, one for its header. The outer list is kept by
     * reference, and the offsets are only rebuilt here.
     */
    public void setEntities(ArrayList<ArrayList<AppEntity>> entities) {
        this.entities = entities;

        int size = entities.size();
        sectionOffsets = new int[size];
        itemCount = 0;

        for(int i = 0; i < size; i++) {
            sectionOffsets[i] = itemCount;
            itemCount += entities.get(i).size() + 1;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
