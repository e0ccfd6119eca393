// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry here serves:
// the header above the content, a spinner and the text of the current pull state. The texts are
// static so the app can set them once for all headers.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ClassicsHeader extends LinearLayout {
    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";
    public static String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static String REFRESH_HEADER_LOADING = "正在加载...";
    public static String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static String REFRESH_HEADER_FINISH = "刷新完成";

    private final ProgressBar progress;
    private final TextView title;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density + 0.5f));
        int size = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(size, size));
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showPulling(false);
    }

    /** Pull in progress; release says whether letting go now starts the refresh. */
    public void showPulling(boolean release) {
        show(release ? REFRESH_HEADER_RELEASE : REFRESH_HEADER_PULLING, false);
    }

    public void showRefreshing() {
        show(REFRESH_HEADER_REFRESHING, true);
    }

    public void showFinish() {
        show(REFRESH_HEADER_FINISH, false);
    }

    private void show(String text, boolean spinning) {
        title.setText(text);
        progress.setVisibility(spinning ? View.VISIBLE : View.GONE);
    }
}
