/*
 * Runs the search entry screen: it lists recent queries from the local SearchHistoryDB and hot
 * words fetched from the server, each in a three-column grid. The keyboard's search action, a
 * tapped history item and a tapped hot word all lead to startSearch. startSearch opens
 * KouDaiSearchResultActivity with the query and the voiceCateIds map, then records the query with
 * the current time. onResume reloads the history on every return, so a query just recorded appears
 * when the user comes back. onResume needs historyAdapter and startSearch needs voiceCateIds, so
 * initView and initData must have run first.
 */
package com.calrevan.app.ui.activity.teach;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.calrevan.app.MConfig;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseListJson;
import com.calrevan.app.bean.SearchHistory;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.BaseAppActivity;
import com.calrevan.app.database.SearchHistoryDB;
import com.calrevan.app.ui.adapter.KouDaiHotWordsAdapter;
import com.calrevan.app.ui.adapter.KouDaiSearchHistoryAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import razerdp.util.KeyboardUtils;

/**
 * Implementing CancelAdapt, the AutoSize library's marker interface, excludes this activity from
 * that library's screen-size adaptation.
 */
public final class KouDaiSearchActivity extends BaseAppActivity implements
  BaseQuickAdapter.OnItemClickListener, CancelAdapt {

  @BindView(R.id.edit_search)
  EditText edit_search;
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  KouDaiSearchHistoryAdapter historyAdapter;
  @BindView(R.id.recyclerView_hot)
  RecyclerView recyclerView_hot;
  KouDaiHotWordsAdapter hotAdapter;
  @BindView(R.id.btn_refresh)
  ImageView btn_refresh;

  /**
   * Keys are category ids. initDefaultVoiceCateIds fills the map, and it goes to the result screen
   * as a Serializable extra, where only key membership is checked.
   */
  HashMap<Integer, String> voiceCateIds;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_koudai_search;
  }

  @Override
  public boolean needPlayFloating() {
    return true;
  }

  /**
   * Runs on every return to this screen, so the grid picks up queries that startSearch recorded
   * before the result screen opened.
   */
  @Override
  protected void onResume() {
    super.onResume();

    //查询历史词条
    List<SearchHistory> list = new SearchHistoryDB().queryLastNines();
    historyAdapter.setNewData(list);
  }

  @Override
  protected void initView() {
    setTitleBarTransparent();
    setStatusBarTransparent(true);

    int[] pressIds = {
      R.id.btn_cancel,
      R.id.btn_refresh,
    };
    for (int id : pressIds) {
      AlphaHelper.setPressAlpha(findViewById(id));
    }

    //默认获取焦点
    edit_search.setFocusable(true);
    edit_search.requestFocus();
    // Focus is requested first so the keyboard opened here targets edit_search.
    KeyboardUtils.open(edit_search, 500L);
    edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled. A blank or whitespace-only query is not searched, but
        // the keyboard is still closed, and returning false leaves the event unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String content = edit_search.getText().toString().trim();
          if (!TextUtils.isEmpty(content)) {
            startSearch(content);
          }

          KeyboardUtils.close(edit_search);
        }

        return false;
      }
    });

    recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
    historyAdapter = new KouDaiSearchHistoryAdapter();
    historyAdapter.bindToRecyclerView(recyclerView);
    // Both grids use this activity as click listener, and onItemClick tells them apart by adapter
    // identity.
    historyAdapter.setOnItemClickListener(this);

    recyclerView_hot.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
    hotAdapter = new KouDaiHotWordsAdapter();
    hotAdapter.bindToRecyclerView(recyclerView_hot);
    hotAdapter.setOnItemClickListener(this);
  }

  @Override
  protected void initData() {
    // voiceCateIds is filled before the hot-word request, so it is ready for any search the user
    // starts.
    initDefaultVoiceCateIds();
    getHotWords();
  }

  @Override
  @OnClick({
    R.id.btn_cancel,
    R.id.btn_refresh})
  public void onClick(View v) {
    // Returns early when MyUtils.isFastClick reports a rapid repeat tap, so one burst of taps
    // neither finishes twice nor starts several refreshes.
    if (MyUtils.isFastClick()) return;
    switch (v.getId()) {
      case R.id.btn_cancel:
        finish();
        break;
      case R.id.btn_refresh:
        // The refresh icon spins with a linear interpolator until getHotWords' onComplete clears
        // the animation.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        v.startAnimation(animation);
        getHotWords();
        break;
    }
  }

  private void initVoiceCateIds() {
  }

  private void initDefaultVoiceCateIds() {
    // A new map on each call, with ids fixed here rather than fetched.
    voiceCateIds = new HashMap<>();
    voiceCateIds.put(8118, "热门儿歌");
    voiceCateIds.put(10719, "早教儿歌");
    voiceCateIds.put(11423, "幼儿园童谣");
    voiceCateIds.put(13945, "韵律童谣");
    voiceCateIds.put(14655, "幼小衔接");
    voiceCateIds.put(14691, "儿童谜语");
    voiceCateIds.put(19587, "英文磨耳");
    voiceCateIds.put(19589, "地方童谣");
    voiceCateIds.put(10670, "起床音乐");
    voiceCateIds.put(10717, "古典音乐");
    voiceCateIds.put(10743, "睡前音乐");
    voiceCateIds.put(10929, "民族音乐");
    voiceCateIds.put(19295, "考级教程");
    voiceCateIds.put(19596, "胎教音乐");
    voiceCateIds.put(19597, "器乐欣赏");
    voiceCateIds.put(10715, "英语儿歌");
    voiceCateIds.put(11043, "英语童谣");
    voiceCateIds.put(11678, "英语启蒙");
    voiceCateIds.put(11948, "趣味单词");
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    if(adapter==historyAdapter){
      SearchHistory history = historyAdapter.getItem(position);
      startSearch(history.content);
    }else if(adapter==hotAdapter){
      // Hot words are plain strings and are searched unchanged.
      String str = hotAdapter.getItem(position);
      startSearch(str);
    }
  }

  private void getHotWords() {
    // A GET with no parameters. The body is parsed as BaseListJson<String>, and its data list
    // replaces the hot-word grid.
    MyHttpUtil.doGet(MConfig.SERVER_URL + "user-koudai/get-hot-words", null, new MyHttpUtil.MyHttpCallBack() {
      @Override
      public void onResponse(String result) {
        // Once the activity is finishing, the response is dropped so no view of a closing screen
        // is touched.
        if (isFinishing()) return;

        BaseListJson<String> obj = GsonUtils.fromJson(result, new TypeToken<BaseListJson<String>>() {
        }.getType());
        // A null parse result or null data leaves the current hot words in place. The adapter
        // update is posted with runOnUiThread.
        if (obj != null && obj.data != null) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hotAdapter.setNewData(obj.data);
            }
          });
        }
      }

      @Override
      public void onFailure(Exception e) {

      }

      @Override
      public void onComplete() {
        // Clears the spin started in onClick, skipping a finishing activity.
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            btn_refresh.clearAnimation();
          }
        });
      }

      @Override
      public void noNetwork() {

      }
    });
  }

  /**
   * Opens the result screen before touching the database, then records the query. An existing
   * record with the same content is reused so only its lastUseTimeMillion changes. Otherwise a new
   * record is created, and insertOrUpdate stores either one.
   */
  private void startSearch(String content) {
    Intent intent = new Intent(getActivity(), KouDaiSearchResultActivity.class);
    intent.putExtra("SearchContent", content);
    intent.putExtra("VoiceCateIds", voiceCateIds);
    startActivity(intent);

    //对这个条目进行记录
    SearchHistoryDB searchHistoryDB = new SearchHistoryDB();
    SearchHistory history = searchHistoryDB.queryByContent(content);
    if (history == null) {
      history = new SearchHistory();
      history.content = content;
    }
    history.lastUseTimeMillion = System.currentTimeMillis();
    searchHistoryDB.insertOrUpdate(history);
  }
}
