/*
 * Sends a new avatar, given as a Base64 string to the constructor, to the "user/update-nick"
 * endpoint. The user fields from the reply's "data" object are passed to an UpdateCallBack. Set
 * the callback with the chaining setter before calling update. No network, a request failure and a
 * body that is not valid JSON are all reported as failed(FailedCode_Network).
 */
package com.calrevan.app.utils.datahelper;

import com.calrevan.app.MConfig;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoHelper {
    public static final int FailedCode_Network = 1;


    private UpdateCallBack updateCallBack;
    private String avatarBase64Str;

    public UpdateUserInfoHelper(String avatarBase64Str) {
        this.avatarBase64Str = avatarBase64Str;
    }

    public void update() {
        Map<String, String> param = new HashMap<>();
        // Only the avatar is sent; no other user field is included in the request.
        param.put("avatar", avatarBase64Str);

        String url = MConfig.SERVER_URL + "user/update-nick";
        MyHttpUtil.doPost(url, param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String body) {
                // A body that is not valid JSON is reported through failed.
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject dataJson = json.optJSONObject("data");
                    // A reply without a "data" object returns here without calling onSuccess or
                    // failed, so the caller gets no result at all.
                    if (dataJson == null) return;
                    // optString turns missing keys into empty strings, so onSuccess can receive ""
                    // for any field.
                    String avatar = dataJson.optString("avatar");
                    String nickname = dataJson.optString("nickname");
                    String message_push = dataJson.optString("message_push");
                    String wx_number = dataJson.optString("wx_number");
                    String realname = dataJson.optString("realname");
                    String person_signature = dataJson.optString("person_signature");
                    if (updateCallBack != null) updateCallBack.onSuccess(avatar, nickname, message_push, wx_number, realname, person_signature);
                } catch (JSONException e) {
                    if (updateCallBack != null) updateCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void noNetwork() {
                if (updateCallBack != null) updateCallBack.failed(FailedCode_Network);
            }

            @Override
            public void onFailure(Exception ex) {
                if (updateCallBack != null) updateCallBack.failed(FailedCode_Network);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public UpdateUserInfoHelper setUpdateCallBack(UpdateCallBack updateCallBack) {
        this.updateCallBack = updateCallBack;
        return this;
    }

    public interface UpdateCallBack {
        void onSuccess(String avatar, String nickname, String message_push, String wx_number, String realname, String person_signature);

        void failed(int code);
    }
}
