/*
 * Bottom dialog that shows music grouped into collections, one tab per collection, with the tracks
 * of the selected tab listed below. Tapping a track highlights it, remembers it and asks the
 * listener to preview it. The confirm or create button closes the dialog and reports the
 * remembered track. setMusicList must be called after construction to fill the tabs, because the
 * tab handler reads the stored collection list by tab position.
 */
package com.zenlavex.rocket.ui.dialog;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.base.BaseDialog;
import com.zenlavex.base.BaseRecyclerViewAdapter;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.MusicCollectionInfo;
import com.zenlavex.rocket.bean.MusicInfo;
import com.zenlavex.rocket.common.MyDialogFragment;
import com.zenlavex.rocket.ui.adapter.MusicListAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public final class MusicListDialog {
    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements  View.OnClickListener,
            BaseRecyclerViewAdapter.OnChildClickListener,
            TabLayout.OnTabSelectedListener{
        private OnListener mListener;
        RecyclerView recyclerView;
        TabLayout tabLayout;
        MusicListAdapter adapter;
        MusicInfo selectedMusicInfo;
        Button btn_create;
        View view_space;
        /**
         * Tab positions index straight into this list, so tab order and list order must stay in
         * step.
         */
        List<MusicCollectionInfo> musicCollectionInfoList;

        public Builder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_music_list);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);

            btn_create = (Button) findViewById(R.id.btn_create);
            btn_create.setOnClickListener(this);
            view_space = (View) findViewById(R.id.view_space);
            (findViewById(R.id.btn_confirm)).setOnClickListener(this);

            tabLayout = (TabLayout) findViewById(R.id.tablayout);
            tabLayout.addOnTabSelectedListener(this);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
            adapter = new MusicListAdapter(getContext());
            // Only taps on a row's layout_item view are routed to onChildClick.
            adapter.setOnChildClickListener(R.id.layout_item, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }

        public Builder setMusicList(List<MusicCollectionInfo> data) {
            // Stored before any tab is added, because TabLayout selects the first tab as soon as
            // it is added, which calls onTabSelected and reads this list.
            musicCollectionInfoList = data;
            int count = 0;
            if (musicCollectionInfoList != null && musicCollectionInfoList.size() > 0) {
                count = musicCollectionInfoList.size();
                for (MusicCollectionInfo musicCollectionInfo : musicCollectionInfoList) {
                    tabLayout.addTab(tabLayout.newTab().setText(musicCollectionInfo.title));
                }
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
                tabLayout.setSelectedTabIndicatorHeight(AutoSizeUtils.dp2px(getContext(), 3));
                tabLayout.setTabTextColors(Color.parseColor("#5E7175"), getResources().getColor(R.color.colorPrimary));
            }

            // With one collection the first tab is already selected, so this is a reselect and
            // changes nothing. With two or more, the second tab is chosen; for example, three
            // collections open on index 1, which reloads the list and hides the create button.
            if (count == 1) {
                tabLayout.getTabAt(0).select();
            } else if (count >= 2) {
                tabLayout.getTabAt(1).select();
            }

            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The create and confirm buttons both arrive here, so either one closes the dialog and
         * reports the last tapped track. Nothing is reported when no track has been tapped.
         */
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
            if (selectedMusicInfo != null && mListener != null) {
                mListener.onConfirm(selectedMusicInfo);
            }
        }

        @Override
        public void onChildClick(RecyclerView recyclerView, View childView, int position) {
            adapter.setSelectedPosition(position);
            selectedMusicInfo = adapter.getItem(position);
            if (mListener != null) {
                mListener.onPreview(selectedMusicInfo);
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // Only the first tab shows the create button and the spacer beside it.
            if (position == 0) {
                btn_create.setVisibility(View.VISIBLE);
                view_space.setVisibility(View.VISIBLE);
            } else {
                btn_create.setVisibility(View.GONE);
                view_space.setVisibility(View.GONE);
            }

            // Clearing the highlight stops a row position from the previous tab from marking a
            // different track in the new one.
            adapter.setSelectedPosition(-1);
            adapter.setData(musicCollectionInfoList.get(position).musicInfos);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    public interface OnListener {
        void onConfirm(MusicInfo musicInfo);
        void onPreview(MusicInfo musicInfo);
    }
}
