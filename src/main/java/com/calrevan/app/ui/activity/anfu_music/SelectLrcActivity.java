/*
 * Lets the user pick lyric content, either typed into an editor or chosen from tagged lists, and
 * returns the choice to the caller. initView reads optional text and a previously chosen LrcInfo
 * from the intent and sets up a horizontal tag strip. initData creates a shared player and
 * requests the tags from the server. The response fills the strip with a custom entry at position
 * 0, followed by the server tags, each backed by a SelectLrcFragment page, so strip position n
 * maps to page n-1. The title's right button returns typed text as "LrcContent"; the fragments
 * return a picked LrcInfo instead.
 */
package com.calrevan.app.ui.activity.anfu_music;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.LrcInfo;
import com.calrevan.app.bean.LrcTagInfo;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.ui.adapter.HorizonTagAdapter;
import com.calrevan.app.ui.adapter.ViewPagerFragmentAdapter;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择稿件界面
 */

public class SelectLrcActivity extends MyActivity implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.edit_content)
    EditText edit_content;

    String lrcContent;
    HorizonTagAdapter adapter;
    int tagPosition;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * The player is public so the pages can preview tracks through getAttachActivity. It is
     * created in initData and released in onDestroy.
     */
    public MyMusicPlayer musicPlayer;
    /**
     * The pages read this to mark the current pick and to detect when the same entry is chosen
     * again.
     */
    public LrcInfo selectedLrcInfo;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_lrc;
    }

    @Override
    public boolean needPlayFloating(){
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicPlayer!=null){
            musicPlayer.destory();
        }
    }

    @Override
    protected void initView() {
        // Pan mode shifts the window when the keyboard opens instead of resizing the layout, which
        // keeps the editor visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lrcContent=getIntent().getStringExtra("LrcContent");
        selectedLrcInfo= (LrcInfo) getIntent().getSerializableExtra("LrcInfo");
        // Whether text was passed controls two things: the editor is prefilled, and tag 1 is not
        // auto-selected once the tags arrive.
        if (lrcContent!=null){
            edit_content.setText(lrcContent);
        }

        getStatusBarConfig().statusBarColorInt(getResources().getColor(R.color.color_F5F5F5))
                .statusBarDarkFont(true)
                .init();
        setTitleBarTransparent();
        setTitleBarDark();
        setRightTitle(R.string.common_step_complete);
        setLeftIcon(R.drawable.icon_back_new_dark);
        getTitleBar().setRightColor(getResources().getColor(R.color.color_5CCCE4));

        adapter=new HorizonTagAdapter(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        // The custom editor is shown first. The pager stays hidden until a tag other than position
        // 0 is chosen.
        viewpager.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        musicPlayer=new MyMusicPlayer();
        getTags();
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        String content=edit_content.getText().toString().trim();
        // Empty or whitespace-only text finishes the screen without setting a result here.
        if(TextUtils.isEmpty(content)){
            finish();
            return;
        }
        Intent intent=new Intent();
        intent.putExtra("LrcContent",content);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View view) {

    }

    private void getTags(){
        MyHttpUtil.doGet(MConfig.SERVER_URL+"user-cz/get-music-and-lrc-tag", null, new MyHttpUtil.MyHttpCallBack() {

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onResponse(String response) {
                BaseListJson<LrcTagInfo> json=GsonUtils.fromJson(response, new TypeToken<BaseListJson<LrcTagInfo>>() {}.getType());
                List<LrcTagInfo> list=json.data;
                // A null list leaves the strip empty and the pager without an adapter.
                if (list!=null){
                    List fragmentList=new ArrayList<>();
                    for (int i=0;i<list.size();i++){
                        SelectLrcFragment selectLrcFragment=SelectLrcFragment.newInstance(list.get(i).cate_id);
                        fragmentList.add(selectLrcFragment);
                    }
                    // The fragments are built on the callback's thread, but the adapter and pager
                    // are only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LrcTagInfo lrcTagInfo=new LrcTagInfo();
                            lrcTagInfo.title=getString(R.string.common_custom);
                            adapter.addData(lrcTagInfo);
                            adapter.addData(list);
                            // Setting the offscreen limit to the page count keeps every page
                            // alive. Each tag therefore loads its list once and keeps it across
                            // switches.
                            viewpager.setOffscreenPageLimit(fragmentList.size());
                            viewpager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(),fragmentList));
                            // With no prefilled text, the screen jumps to the first server tag,
                            // which is position 1, page 0.
                            if (lrcContent==null){
                                onItemClick(adapter,null,1);
                            }

                        }
                    });
                }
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
        if (position==0){
            scrollView.setVisibility(View.VISIBLE);
            viewpager.setVisibility(View.GONE);
            // The post runs after layout, when the scroll view has a real height. For example, a
            // height of 1000 px gives the editor a minimum height of 700.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int minHeight= (int) (scrollView.getHeight()*0.7);
                    edit_content.setMinHeight(minHeight);
                }
            });
        }else {
            scrollView.setVisibility(View.GONE);
            viewpager.setVisibility(View.VISIBLE);
            // The offset of one skips the custom entry, so strip position 3 opens page 2.
            tagPosition=position-1;
            viewpager.setCurrentItem(tagPosition);
        }
    }
}
