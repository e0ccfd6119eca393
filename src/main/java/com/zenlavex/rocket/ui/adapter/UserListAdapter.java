/*
 * Lists UserInfoOfDevice entries, showing each entry's other_user_nickname in a row built from
 * item_userlist.
 */
package com.zenlavex.rocket.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlavex.rocket.R;
import com.zenlavex.rocket.bean.UserInfoOfDevice;

public final class UserListAdapter extends MyRecyclerViewAdapter<UserInfoOfDevice> {

    public UserListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    final class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private TextView tv_name;

        private TextView btn_unbind;

        ViewHolder() {
            super(R.layout.item_userlist);
            // Both views are looked up once per holder and reused across binds.
            tv_name = (TextView) findViewById(R.id.tv_name);
            btn_unbind = (TextView) findViewById(R.id.btn_unbind);
        }

        @Override
        public void onBindView(int position) {
            UserInfoOfDevice info = getItem(position);
            String strName =info.other_user_nickname;
            // A null nickname is shown as the literal text "null"; an empty one stays empty, since
            // only null is replaced.
            if(strName == null) {
                strName = "null";
            }
            tv_name.setText(strName);
        }
    }
}
