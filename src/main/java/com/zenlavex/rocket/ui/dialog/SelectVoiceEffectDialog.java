/*
 * Bottom dialog that loads the available voice effects from the server and shows them as a
 * four-column grid of images. The request starts in the constructor, so the grid is empty until
 * the response arrives and stays empty if the request fails. Tapping an effect reports it to the
 * listener and closes the dialog.
 */
package com.zenlavex.rocket.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.zenlavex.base.BaseDialog;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.BaseListJson;
import com.zenlavex.rocket.bean.VoiceEffectInfo;
import com.zenlavex.rocket.common.MyDialogFragment;
import com.zenlavex.rocket.ui.adapter.VoiceEffectAdapter;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class SelectVoiceEffectDialog {
    public static final class Builder
            extends MyDialogFragment.Builder<Builder>
            implements  BaseQuickAdapter.OnItemClickListener{
        private OnListener mListener;
        VoiceEffectAdapter voiceEffectAdapter;
        RecyclerView recyclerView;

        public Builder(FragmentActivity activity) {
            super(activity);
            setContentView(R.layout.dialog_select_voice_effect);
            setAnimStyle(BaseDialog.AnimStyle.BOTTOM);
            this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            voiceEffectAdapter = new VoiceEffectAdapter();
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
            // Binding through the adapter attaches it to this RecyclerView, which the adapter's
            // getRecyclerView call depends on when it loads images.
            voiceEffectAdapter.bindToRecyclerView(recyclerView);
            voiceEffectAdapter.setOnItemClickListener(this);

            loadData();
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Without a listener, a tap does nothing and the dialog stays open.
            if (mListener != null) {
                mListener.onEffectSelected(voiceEffectAdapter.getItem(position));
                this.dismiss();
            }
        }

        private void loadData() {
            MyHttpUtil.doGet(MConfig.SERVER_URL + "user-msg/get-sys-biansheng-info", null, new MyHttpUtil.MyHttpCallBack() {
                @Override
                public void onResponse(String content) {
                    // TypeToken keeps the generic element type, so Gson builds VoiceEffectInfo
                    // objects rather than plain maps.
                    Type type = new TypeToken<BaseListJson<VoiceEffectInfo>>(){}.getType();
                    BaseListJson<VoiceEffectInfo> baseListJson = GsonUtils.fromJson(content, type);
                    final List<VoiceEffectInfo> list = baseListJson.data;
                    // A response with no data list leaves the grid as it is.
                    if (list != null) {
                        // Posting to the RecyclerView runs the adapter update on that view's UI
                        // thread, whatever thread delivered the response.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                voiceEffectAdapter.setNewData(list);
                            }
                        });
                    }
                }

                // Failure, missing network and completion are all ignored, so the user sees only
                // an empty grid.
                @Override
                public void onFailure(Exception e) {}
                @Override
                public void noNetwork() {}
                @Override
                public void onComplete() {}
            });
        }
    }

    public interface OnListener {
        void onEffectSelected(VoiceEffectInfo info);
    }
}
