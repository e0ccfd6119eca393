/*
 * Edits the story text passed in as "LrcContent". The right title button returns the trimmed text
 * under the same key with RESULT_OK. If the text is empty or only whitespace, the screen closes
 * without setting a result.
 */
package com.calrevan.app.ui.activity.story;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.BindView;

import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;

public class SelectStoryTextActivity extends MyActivity {

    @BindView(R.id.edit_content)
    EditText edit_content;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    String lrcContent;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_story_text;
    }

    @Override
    protected void initView() {
		// Pan mode shifts the window up when the keyboard opens instead of resizing it, so the
		// scroll view keeps its measured height.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		lrcContent = getIntent().getStringExtra("LrcContent");
		// A missing extra leaves the field with whatever its layout sets.
		if (lrcContent != null) {
			edit_content.setText(lrcContent);
		}

        getStatusBarConfig()
                .statusBarColorInt(0xFFF5F5F5)
                .statusBarDarkFont(true)
                .init();
        setTitleBarTransparent();
        setTitleBarDark();
        setRightTitle(R.string.common_step_complete);
        setLeftIcon(R.drawable.icon_back_new_dark);

        getTitleBar().setRightColor(getResources().getColor(R.color.color_5CCCE4));

        // Posted so scrollView has been measured; for example, a 1000px scroll view gives the
        // field a minimum height of 700px.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                edit_content.setMinHeight((int)(scrollView.getHeight() * 0.7));
            }
        });
    }

    @Override
    protected void initData() {

    }

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);

		String edit_content_str = edit_content.getText().toString().trim();
		// Closing without setResult leaves Android's default RESULT_CANCELED, so the caller keeps
		// its previous text.
		if (TextUtils.isEmpty(edit_content_str)) {
			finish();
		} else {
			Intent intent = new Intent();
			// Uses the same key that initView reads, so the caller can pass the returned text
			// straight back in.
			intent.putExtra("LrcContent", edit_content_str);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean needPlayFloating() {
		return false;
	}

	@Override
	public void onClick(View v) {

	}

}
