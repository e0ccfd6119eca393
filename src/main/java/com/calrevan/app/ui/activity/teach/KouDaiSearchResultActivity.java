/*
 * Shows search results in a two-column grid with three tabs and an age switch. initData reads the
 * query and category map from the intent and calls startSearch. startSearch gets a signature
 * through KouDaiSignatureGetHelper and posts a signed query synchronously. Then, on the UI thread,
 * it sorts each work that has categories into accumulating lists and shows the one picked by the
 * selected tab and switch. Tab clicks, switch toggles and each new page all choose from those same
 * lists, so pages append rather than replace. Load-more reruns the query with receivedCount as
 * offset. Tapping a work sends its audios to the server playlist and then opens PlayActivity.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.a1anwang.okble.common.OKBLEDataUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseTagInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiCategoryDetail;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchData;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchResponse;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.bean.teach.koudai.KouDaiWorkAudio;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.play_music.MyMusicPlayer;
import com.calrevan.app.ui.activity.PlayActivity;
import com.calrevan.app.ui.adapter.HorizonTagAdapter;
import com.calrevan.app.ui.adapter.KouDaiWorkListAdapter;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.calrevan.widget.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KouDaiSearchResultActivity extends BaseAppActivity implements
  BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

  @BindView(R.id.recyclerView_tag)
  RecyclerView recyclerView_tag;
  HorizonTagAdapter tagAdapter;
  @BindView(R.id.recyclerView_content)
  RecyclerView recyclerView_content;
  KouDaiWorkListAdapter workAdapter;
  @BindView(R.id.switch_age)
  SwitchButton switch_age;

  public MyMusicPlayer musicPlayer;

  /**
   * Page size sent as limit; a page shorter than this ends paging.
   */
  private int Limit = 60;
  /**
   * The plain lists only grow across pages and are never cleared. kouDaiWorks_all holds every work
   * with categories, and each such work also lands in exactly one of kouDaiWorks_voice or
   * kouDaiWorks_story.
   */
  List<KouDaiWork> kouDaiWorks_voice = new ArrayList<>();
  List<KouDaiWork> kouDaiWorks_story = new ArrayList<>();
  List<KouDaiWork> kouDaiWorks_all = new ArrayList<>();

  /**
   * Each age list holds the part of its plain list whose age_to is 3 or less, so a work with
   * age_to 5 appears only in the plain lists.
   */
  List<KouDaiWork> kouDaiWorks_voice_age = new ArrayList<>();
  List<KouDaiWork> kouDaiWorks_story_age = new ArrayList<>();
  List<KouDaiWork> kouDaiWorks_all_age = new ArrayList<>();

  @Override
  protected int getLayoutId() {
    return R.layout.activity_koudai_search_result;
  }

  @Override
  public boolean needPlayFloating() {
    return true;
  }

  @Override
  protected void initView() {
    setStatusBarTransparent(true);
    setTitleBarBgColor(getResources().getColor(R.color.color_koudai_yellow));
    setTitleBarDark();
    setLeftIcon(R.drawable.icon_back_new_dark);

    tagAdapter = new HorizonTagAdapter(true);
    recyclerView_tag.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    tagAdapter.bindToRecyclerView(recyclerView_tag);
    // Tag order fixes positions 0 all, 1 voice and 2 story, and every switch on
    // getSelectedPosition in this class relies on that order.
    List<BaseTagInfo> list = new ArrayList<>();
    list.add(new BaseTagInfo(getString(R.string.tag_all)));
    list.add(new BaseTagInfo(getString(R.string.tag_voice)));
    list.add(new BaseTagInfo(getString(R.string.tag_story)));
    tagAdapter.setNewData(list);

    workAdapter = new KouDaiWorkListAdapter();
    recyclerView_content.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
    workAdapter.bindToRecyclerView(recyclerView_content);
    workAdapter.setOnLoadMoreListener(this, recyclerView_content);

    tagAdapter.setOnItemClickListener(this);
    workAdapter.setOnItemClickListener(this);

    // The switch is hidden, but its checked state still decides between the age lists and the
    // plain lists wherever a list is chosen.
    switch_age.setVisibility(View.INVISIBLE);
    switch_age.setColor(0xFF8ADB8E, 0xFF8ADB8E, 0, 0xFFFFFFFF, 0, 0xFFFFFFFF, 0xFFECECEC);
    switch_age.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        // Toggling only swaps which accumulated list the adapter shows; no new request is made.
        if (isChecked) {
          switch (tagAdapter.getSelectedPosition()) {
            case 0:
              workAdapter.setNewData(kouDaiWorks_all_age);
              break;
            case 1:
              workAdapter.setNewData(kouDaiWorks_voice_age);
              break;
            case 2:
              workAdapter.setNewData(kouDaiWorks_story_age);
              break;
          }
        } else {
          switch (tagAdapter.getSelectedPosition()) {
            case 0:
              workAdapter.setNewData(kouDaiWorks_all);
              break;
            case 1:
              workAdapter.setNewData(kouDaiWorks_voice);
              break;
            case 2:
              workAdapter.setNewData(kouDaiWorks_story);
              break;
          }
        }
      }
    });
  }

  @Override
  protected void initData() {
    musicPlayer = new MyMusicPlayer();

    searchContent = getIntent().getStringExtra("SearchContent");
    // The map comes from the search screen's voiceCateIds and is used only for key lookups while
    // classifying works.
    voiceCateIds = (HashMap<Integer, String>) getIntent().getSerializableExtra("VoiceCateIds");

    // showComplete in the search callbacks hides this loading indicator.
    showLoading();
    startSearch(searchContent);
  }

  @Override
  @OnClick({})
  public void onClick(View v) {
    if (MyUtils.isFastClick()) return;
    v.getId();
  }

  @Override
  public void onLoadMoreRequested() {
    // Load-more repeats the same query. Only the offset changes, taken from the count of works
    // received so far.
    startSearch(searchContent);
  }

  HashMap<Integer, String> voiceCateIds;
  private String searchContent;
  /**
   * Starts at 0 for the first page and grows by each page's full size on the UI thread.
   */
  private int receivedCount = 0;

  private void startSearch(String content) {
    // A fresh helper for each request; the callback is set before get() is called on it.
    KouDaiSignatureGetHelper signatureGetHelper = new KouDaiSignatureGetHelper();
    signatureGetHelper.setCallback(new KouDaiSignatureGetHelper.Callback() {
      @Override
      public void onGet(final KouDaiSignatureInfo info) {
        Map map = new HashMap<>();
        map.put("app_id", info.koudai_app_id);
        map.put("device_id", MyApp.getInstance().currentDevice.deviceid);
        String app_uid = MyApp.getInstance().accountInfo.uid + "";
        // The account uid goes through formatStringLenth with length 8 and filler '0' before it is
        // sent as app_uid.
        app_uid = OKBLEDataUtils.formatStringLenth(8, app_uid, '0');
        map.put("app_uid", app_uid);
        map.put("timestamp", info.timestamp);
        map.put("nonce", MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid));
        map.put("sign_type", info.koudai_sign_type);
        map.put("signature", info.signature);
        // The offset counts works received so far, including those dropped for lacking cats.
        map.put("offset", receivedCount + "");//搜索结果起始位置
        map.put("limit", Limit + "");//结果集条目数
        map.put("content", content);//检索关键词
        // with_cats and with_audios are requested because classification below reads work.cats and
        // playback reads work.audios.
        map.put("with_cats", "1");
        map.put("with_audios", "1");
        map.put("valid_only", "1");
        map.put("sort_mode", "3");
        map.put("verbose", "1");

        // A blocking call made inside the signature callback, so the views below are touched only
        // through runOnUiThread.
        String searchResult = MyHttpUtil.doSyncPost(MConfig.KOUDAI_URL + "work/query", map);
        // Stays false on a null body, a parse failure, a nonzero retcode or missing works, and
        // then load-more reports failure below.
        boolean handled = false;
        // showComplete runs whatever came back.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
            if (isFinishing()) return;
            if (recyclerView_content == null) return;
          }
        });
        if (searchResult != null) {

          KouDaiSearchResponse response = null;
          try {
            // A malformed body throws JsonParseException, which is logged and leaves response
            // null.
            response = GsonUtils.fromJson(searchResult, new TypeToken<KouDaiSearchResponse>() {
            }.getType());
          } catch (JsonParseException e) {
            e.printStackTrace();
          }
          if (response != null) {
            if (response.retcode == 0) {
              KouDaiSearchData data = response.data;
              ViseLog.e(data);
              if (data != null && data.works != null) {
                handled = true;
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                // Example: a full page of 60 with 4 works lacking cats raises receivedCount by 60,
                // while only 56 works reach the lists.
                receivedCount += data.works.size();
                // Works with null cats are skipped entirely. Each remaining work counts as voice
                // when any of its category ids is a key of voiceCateIds, and as story otherwise.
                for (KouDaiWork work : data.works) {
                  //筛除无二级分类的
                  if(work.cats!=null){
                    //根据匹配的分类id，进行归类
                    boolean isVoice = false;
                    for (KouDaiCategoryDetail category : work.cats) {
                      if (voiceCateIds.containsKey(category.id)) {
                        isVoice = true;
                        break;
                      }
                    }

                    //全部内容都收集
                    kouDaiWorks_all.add(work);
                    // An age_to of 3 or less also puts the work into the matching age list.
                    if(work.age_to<=3){
                      kouDaiWorks_all_age.add(work);
                    }

                    if (isVoice) {
                      kouDaiWorks_voice.add(work);
                      if(work.age_to<=3) {
                        kouDaiWorks_voice_age.add(work);
                      }
                    } else {
                      kouDaiWorks_story.add(work);
                      if(work.age_to<=3) {
                        kouDaiWorks_story_age.add(work);
                      }
                    }
                  }
                }

                //进行刷新
                    if(switch_age.isChecked()){
                      // setNewData gets the same accumulated list on each page, so the grid shows
                      // all pages so far, not only this one.
                      switch (tagAdapter.getSelectedPosition()) {
                        case 0:
                          workAdapter.setNewData(kouDaiWorks_all_age);
                          break;
                        case 1:
                          workAdapter.setNewData(kouDaiWorks_voice_age);
                          break;
                        case 2:
                          workAdapter.setNewData(kouDaiWorks_story_age);
                          break;
                      }
                    }else{
                      switch (tagAdapter.getSelectedPosition()) {
                        case 0:
                          workAdapter.setNewData(kouDaiWorks_all);
                          break;
                        case 1:
                          workAdapter.setNewData(kouDaiWorks_voice);
                          break;
                        case 2:
                          workAdapter.setNewData(kouDaiWorks_story);
                          break;
                      }
                    }

                    // Example: with Limit 60, a page of 42 ends paging through loadMoreEnd(true),
                    // while a page of exactly 60 allows another load-more.
                    if (data.works.size() < Limit) {
                      workAdapter.loadMoreEnd(true);
                    } else {
                      workAdapter.loadMoreComplete();
                    }

                    // The empty layout appears only when the chosen list is still empty after this
                    // page.
                    workAdapter.setEmptyView(R.layout.empty_search, recyclerView_content);
                  }
                });
              }
            }
          }
        }
        // Any unhandled outcome marks the load-more as failed, so the footer leaves its loading
        // state.
        if (!handled) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              workAdapter.loadMoreFail();
            }
          });
        }
      }

      // Signature retrieval failed: the loading indicator is hidden and load-more is marked
      // failed, and no query is sent.
      @Override
      public void failed() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
            workAdapter.loadMoreFail();
          }
        });
      }
    }).get();
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    if (adapter == tagAdapter) {
      // The selection is stored before the list is swapped, so later pages and switch toggles pick
      // this tab's list.
      tagAdapter.setSelectedPosition(position);

      switch (position) {
        case 0:
          // Each tab shows its age list when the switch is checked and its plain list otherwise,
          // then scrolls to the top.
          if(switch_age.isChecked()){
            workAdapter.setNewData(kouDaiWorks_all_age);
          }else{
            workAdapter.setNewData(kouDaiWorks_all);
          }
          //滚动到指定位置
          recyclerView_content.scrollToPosition(0);
          break;
        case 1:
          if(switch_age.isChecked()){
            workAdapter.setNewData(kouDaiWorks_voice_age);
          }else{
            workAdapter.setNewData(kouDaiWorks_voice);
          }
          recyclerView_content.scrollToPosition(0);
          break;
        case 2:
          if(switch_age.isChecked()){
            workAdapter.setNewData(kouDaiWorks_story_age);
          }else{
            workAdapter.setNewData(kouDaiWorks_story);
          }
          recyclerView_content.scrollToPosition(0);
          break;
      }

    } else if (adapter == workAdapter) {
      KouDaiWork item = workAdapter.getItem(position);
      startPlayAction(item);
    }
  }

  /**
   * Sends the work's audios to the server-side playlist of the current device and opens
   * PlayActivity once the server answers. A work with null or empty audios only shows a toast and
   * sends nothing, so audios.get(0) is never reached on an empty list.
   */
  private void startPlayAction(KouDaiWork item) {
    //推送要播放内容
    if (item.audios == null || item.audios.isEmpty()) {
      MyToastUtils.show("专辑内可播放音频为空");
      return;
    }

    ViseLog.e(item);

    showLoading();
    Map map = new HashMap<>();
    map.put("work_id", item.id);
    // The first audio is the one to start with.
    map.put("current_audio_id", item.audios.get(0).id);
    // audio_info is a JSON array string of audio_id and play_url pairs; an entry whose put throws
    // JSONException is left out.
    JSONArray jsonArray = new JSONArray();
    for (KouDaiWorkAudio audio : item.audios) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("audio_id", audio.id);
        jsonObject.put("play_url", audio.play_url);
        jsonArray.put(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    map.put("audio_info", jsonArray.toString());
    map.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
    MyHttpUtil.doPost(MConfig.SERVER_URL + "user-koudai/add-audio-to-playlist", map, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String result) {
        // Any response, whatever its body, opens PlayActivity unless the activity is finishing.
        if (isFinishing()) return;

        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("AddMusicToPlayList", true);
        intent.putExtra("PlayStyleYellow", true);
        startActivity(intent);
      }

      @Override
      public void onFailure(Exception e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            MyToastUtils.show("添加到播放列表失败");
          }
        });
      }

      @Override
      public void onComplete() {
        // Hides the loading indicator shown at the start of startPlayAction.
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showComplete();
          }
        });
      }

      @Override
      public void noNetwork() {

      }
    });
  }
}
