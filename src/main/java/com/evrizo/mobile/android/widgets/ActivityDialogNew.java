/*
 * Shows the activities passed in the "acts" extra as a vertical RecyclerView list, each row bound
 * through a UserActivityBaseBinding held by a PresenceActionHolder that also receives this
 * activity. Without the extra the list stays empty. Row behaviour lives in
 * PresenceActionHolder.bindActivity.
 */
package com.evrizo.mobile.android.widgets;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dgreenhalgh.android.simpleitemdecoration.linear.StartOffsetItemDecoration;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.binding.UserActivityBaseBinding;

import java.util.ArrayList;

public class ActivityDialogNew extends AppCompatActivity {

    private ActivityListAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Change animations are turned off so rebinding a row does not cross-fade.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);

        adapter = new ActivityListAdapter();
        recyclerView.setAdapter(adapter );

        if(getIntent().hasExtra("acts")) {
            ArrayList<UserActivity> activities = getIntent().getParcelableArrayListExtra("acts");
            adapter.setActivities(activities);
        }

        // Adds an offset of 200 after the last row and 20 before the first row.
        recyclerView.addItemDecoration(new com.dgreenhalgh.android.simpleitemdecoration.linear.EndOffsetItemDecoration(200));
        recyclerView.addItemDecoration(new StartOffsetItemDecoration(20));

    }

    private class ActivityListAdapter extends RecyclerView.Adapter {
        /**
         * Starts empty, so getItemCount returns 0 until setActivities is called.
         */
        private ArrayList<UserActivity> userActivities = new ArrayList<>();
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates PresenceActionHolder
            // instances.
            bindItemViewHolder((PresenceActionHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public PresenceActionHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // attachToParent is false because RecyclerView attaches row views itself.
            UserActivityBaseBinding binding = UserActivityBaseBinding.inflate(LayoutInflater.from(ActivityDialogNew.this), parent, false);
            return new PresenceActionHolder(binding,ActivityDialogNew.this);
        }

        public void bindItemViewHolder(PresenceActionHolder viewHolder, int position) {
            viewHolder.bindActivity(userActivities.get(position));
        }


        @Override
        public int getItemCount() {
            return userActivities.size();
        }

        public void setActivities(ArrayList<UserActivity> userActivities) {
            // Keeps the given list itself rather than a copy, then redraws all rows.
            this.userActivities = userActivities;
            notifyDataSetChanged();
        }
    }

}
