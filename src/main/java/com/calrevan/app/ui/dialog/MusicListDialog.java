/*
 * Shows a bottom dialog of music grouped by collection, with one tab per collection and a list of
 * that collection's music below. Tapping a row starts a preview, and tapping it again switches
 * between cancelling and restarting the preview. The confirm button hands the selected music to
 * the listener. The selection is kept as a tab index plus a row index, and both survive tab
 * switches. Only the tab 0 page offers a button that opens the create-music screen.
 */
package com.calrevan.app.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.MusicCollectionInfo;
import com.calrevan.app.bean.MusicInfo;
import com.calrevan.app.common.MyDialogFragment;
import com.calrevan.app.ui.activity.anfu_music.CreateMusicActivity;
import com.calrevan.app.ui.adapter.MusicListAdapter;
import com.calrevan.base.BaseDialog;
import com.calrevan.base.BaseRecyclerViewAdapter;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

public final class MusicListDialog {

    public interface OnListener {
        void onPreview(MusicInfo musicInfo);

        void onCancelPreview(MusicInfo musicInfo);

        void onConfirm(MusicInfo musicInfo);
    }

    public static final class Builder extends MyDialogFragment.Builder<Builder> implements View.OnClickListener,
            BaseRecyclerViewAdapter.OnChildClickListener, TabLayout.OnTabSelectedListener {

        private OnListener mListener;

        List<MusicCollectionInfo> musicCollectionInfoList;

        Button btn_create;
        Button btn_confirm;
        View view_space;
        TabLayout tabLayout;
        RecyclerView recyclerView;
        MusicListAdapter adapter;

        /**
         * Tab index and row index of the chosen music; both stay -1 until a row is tapped, and
         * confirm needs both to be set.
         */
        int selectedTag = -1;
        int selectedPosition = -1;

        public Builder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_music_list);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);

            btn_create = findViewById(R.id.btn_create);
            btn_create.setOnClickListener(this);
            btn_confirm = findViewById(R.id.btn_confirm);
            btn_confirm.setOnClickListener(this);
            view_space = findViewById(R.id.view_space);
            tabLayout = findViewById(R.id.tablayout);
            tabLayout.addOnTabSelectedListener(this);

            recyclerView = findViewById(R.id.recyclerview);
            adapter = new MusicListAdapter(getContext());
            adapter.setOnChildClickListener(R.id.layout_item, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);

        }

        public Builder setMusicList(List<MusicCollectionInfo> musicCollectionInfoList) {
            // The list is stored before any tab is added, because adding the first tab to an empty
            // TabLayout selects it and onTabSelected then reads this list.
            this.musicCollectionInfoList = musicCollectionInfoList;
            int size = 0;
            if (this.musicCollectionInfoList != null && this.musicCollectionInfoList.size() > 0) {
                size = this.musicCollectionInfoList.size();
                for (MusicCollectionInfo info : this.musicCollectionInfoList) {
                    tabLayout.addTab(tabLayout.newTab().setText(info.title));
                }
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
                tabLayout.setSelectedTabIndicatorHeight(AutoSizeUtils.dp2px(getContext(),3));
                tabLayout.setTabTextColors(Color.parseColor("#5E7175"), getResources().getColor(R.color.colorPrimary));
            }
            // With one collection tab 0 opens, and with two or more the second tab opens first; a
            // null or empty list adds no tabs and selects none.
            if (size == 1) {
                tabLayout.getTabAt(0).select();
            } else if (size >= 2) {
                tabLayout.getTabAt(1).select();
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_create) {
                // The create screen is skipped when the app runs with MConfig.Test_APP set.
                if (!MConfig.Test_APP) {
                    getActivity().startActivity(new Intent(getActivity(), CreateMusicActivity.class));
                }
            } else if (id == R.id.btn_confirm) {
                // Example: selectedTag 1 and selectedPosition 3 confirm the fourth music of the
                // second collection, even if another tab is showing now.
                if (selectedTag >= 0 && selectedPosition >= 0) {
                    if (mListener != null) {
                        mListener.onConfirm(musicCollectionInfoList.get(selectedTag).musicInfos.get(selectedPosition));
                    }
                }
            }
            // Every click on either button closes the dialog, including confirm with nothing
            // selected.
            getDialog().dismiss();
        }

        @Override
        public void onChildClick(RecyclerView recyclerView, View childView, int position) {
            MusicInfo item = adapter.getItem(position);
            // First tap since the dialog opened: the row on the current tab becomes the selection
            // and its preview starts.
            if (selectedTag < 0 && selectedPosition < 0) {
                selectedTag = tabLayout.getSelectedTabPosition();
                selectedPosition = position;
                adapter.setSelectedPosition(selectedTag, selectedPosition, true);
                if (mListener != null) {
                    mListener.onPreview(item);
                }
            } else {
                // Same row on the same tab tapped again: adapter.isPlaying decides whether to stop
                // or restart the preview, so each tap flips it.
                if (selectedTag == tabLayout.getSelectedTabPosition() && selectedPosition == position) {
                    if (adapter.isPlaying()) {
                        adapter.setSelectedPosition(selectedTag, position, false);
                        if (mListener != null) {
                            mListener.onCancelPreview(item);
                        }
                    } else {
                        adapter.setSelectedPosition(selectedTag, position, true);
                        if (mListener != null) {
                            mListener.onPreview(item);
                        }
                    }
                } else {
                    // A different row, or the same row number on another tab, moves the selection
                    // there and previews it.
                    selectedTag = tabLayout.getSelectedTabPosition();
                    selectedPosition = position;
                    adapter.setSelectedPosition(selectedTag, selectedPosition, true);
                    if (mListener != null) {
                        mListener.onPreview(item);
                    }
                }
            }

        }

        /**
         * Only tab 0 shows the create button and its spacer. The list is then filled with the
         * tab's collection, while the selection indices are left as they were.
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            if (position == 0) {
                btn_create.setVisibility(View.VISIBLE);
                view_space.setVisibility(View.VISIBLE);
            } else {
                btn_create.setVisibility(View.GONE);
                view_space.setVisibility(View.GONE);
            }
            adapter.setNowTag(position);
            adapter.setData(musicCollectionInfoList.get(position).musicInfos);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

}
