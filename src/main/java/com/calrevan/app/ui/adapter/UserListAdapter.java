/*
 * Lists the users of a device in a single row type, showing each user's nickname.
 */
package com.calrevan.app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calrevan.app.R;
import com.calrevan.app.bean.UserInfoOfDevice;

public final class UserListAdapter extends MyRecyclerViewAdapter<UserInfoOfDevice> {

    public UserListAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public UserListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout.
        return new ViewHolder();
    }

    final class ViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private TextView tv_name;
        private TextView btn_unbind;

        /**
         * Looks up the row views once, when the holder is built, so onBindView only has to set
         * text.
         */
        ViewHolder() {
            super(R.layout.item_userlist);
            tv_name = findViewById(R.id.tv_name);
            btn_unbind = findViewById(R.id.btn_unbind);
        }

        @Override
        public void onBindView(int position) {
            UserInfoOfDevice device = getItem(position);

            String name = device.other_user_nickname;
            // A missing nickname is shown as the literal text null rather than passing null to
            // setText.
            if (name == null) {
                name = "null";
            }
            tv_name.setText(name);

        }

    }

}
