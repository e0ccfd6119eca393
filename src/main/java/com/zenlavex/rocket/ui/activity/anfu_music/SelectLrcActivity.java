/*
 * Lets the user either type lyrics or pick a lyric entry from categories fetched from the server,
 * then returns the choice to the caller. initView reads the incoming "LrcContent" text and
 * "LrcInfo" selection and shows the text editor first. initData creates the shared music player
 * and requests the tags. The tag strip holds a local "custom" entry at position 0 followed by the
 * server tags, while the ViewPager holds one SelectLrcFragment per server tag, so tag n maps to
 * page n-1. Typed text is returned as "LrcContent" through the title bar's right button, and a
 * picked entry is returned as "LrcInfo" by a fragment.
 */
package com.zenlavex.rocket.ui.activity.anfu_music;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.LrcInfo;
import com.zenlavex.rocket.bean.LrcTagInfo;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.music_player.MyMusicPlayer;
import com.zenlavex.rocket.ui.adapter.LrcTagAdapter;
import com.zenlavex.rocket.ui.adapter.ViewPagerFragmentAdapter;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectLrcActivity extends AdapterHeightActivity implements BaseQuickAdapter.OnItemClickListener {
	@BindView(R.id.recyclerView) RecyclerView recyclerView;
	@BindView(R.id.viewpager) ViewPager viewpager;
	@BindView(R.id.edit_content) EditText edit_content;

	public LrcInfo selectedLrcInfo;//传入的已选歌词，可为空
	LrcTagAdapter adapter;
	/**
	 * Pager index, always one less than the clicked tag position.
	 */
	int tagPosition;//选中的标签页位置
	/**
	 * Public so the fragments can preview music through one shared player; created in initData and
	 * released in onDestroy.
	 */
	public MyMusicPlayer musicPlayer;
	String lrcContent;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_lrc;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player exists only once initData has run.
		if (musicPlayer != null) {
			musicPlayer.destory();
		}
	}

	@Override
	protected void initView() {
		// Null when the caller passes no text, and then the editor stays empty.
		lrcContent = getIntent().getStringExtra("LrcContent");
		selectedLrcInfo = (LrcInfo) getIntent().getSerializableExtra("LrcInfo");
		if (lrcContent != null) {
			edit_content.setText(lrcContent);
		}

		getStatusBarConfig().statusBarColorInt(0xF5F5F5).statusBarDarkFont(true).init();

		setTitleBarTransparent();
		setTitleBarDark();

		setRightTitle(R.string.common_step_complete);
		setLeftIcon(R.drawable.icon_back_new_dark);
		getTitleBar().setRightColor(getResources().getColor(R.color.color_5CCCE4));



        adapter = new LrcTagAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);


        // Starts on the custom-text tag; the pager stays hidden until a server tag is chosen.
        viewpager.setVisibility(View.GONE);
        edit_content.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		musicPlayer = new MyMusicPlayer();
		getTags();
	}

	@Override
	public void onClick(View view) {

	}
	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		String lrc = edit_content.getText().toString().trim();
		// Trimmed empty text closes without a result, so the caller gets the default
		// RESULT_CANCELED.
		if (TextUtils.isEmpty(lrc)) {
			finish();
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("LrcContent", lrc);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void getTags() {
		MyHttpUtil.doGet(MConfig.SERVER_URL + "user-cz/get-music-and-lrc-tag", null, new MyHttpUtil.MyHttpCallBack() {
			@Override
			public void onResponse(String json) {
				Type type = new TypeToken<BaseListJson<LrcTagInfo>>() {
				}.getType();
				BaseListJson<LrcTagInfo> baseListJson = GsonUtils.fromJson(json, type);
				final List<LrcTagInfo> list = baseListJson.data;
				// When data is null, neither the custom tag nor any page is added, so only the
				// text editor stays usable.
				if (list != null) {
					final List<Fragment> fragmentList = new ArrayList<>();

					// Fragments are built in the callback, but they are attached to the pager only
					// on the UI thread below.
					for (int i = 0; i < list.size(); i++) {
						fragmentList.add(SelectLrcFragment.newInstance(list.get(i).cate_id));
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The custom entry is added first so it sits at position 0, which
							// onItemClick treats as the text editor.
							LrcTagInfo lrcTagInfo = new LrcTagInfo();
							lrcTagInfo.title = getString(R.string.common_custom);
							adapter.addData(lrcTagInfo);
							adapter.addData(list);
                            // Setting the limit to the page count keeps every category fragment
                            // alive, so each list and its paging state survive swipes.
                            viewpager.setOffscreenPageLimit(fragmentList.size());
							viewpager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), fragmentList));


						}
					});
				}
			}

			@Override
			public void onFailure(Exception e) {

			}

			@Override
			public void onComplete() {

			}

			@Override
			public void noNetwork() {

			}
		});
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		this.adapter.setSelectedPosition(position);
		if (position == 0) {
			edit_content.setVisibility(View.VISIBLE);
			viewpager.setVisibility(View.GONE);
		}
		else {
			edit_content.setVisibility(View.GONE);
            viewpager.setVisibility(View.VISIBLE);
            // For example, tapping tag 3 shows page 2.
            tagPosition = position - 1;
            viewpager.setCurrentItem(tagPosition);
        }
	}
}
