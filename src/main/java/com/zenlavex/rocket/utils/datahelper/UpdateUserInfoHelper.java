package com.zenlavex.rocket.utils.datahelper;

import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new avatar as a Base64 string and returns the user fields from the reply.
 */
public class UpdateUserInfoHelper {

    private String avatarBase64Str;
    public final static int FailedCode_Network = 1;
    private UpdateCallBack updateCallBack;

    public UpdateUserInfoHelper(String avatarBase64Str) {
        this.avatarBase64Str = avatarBase64Str;
    }

    public void update() {
        Map<String, String> param = new HashMap<>();
        // Only the avatar is sent; the other fields come back from the server.
        param.put("avatar", avatarBase64Str);
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user/update-nick", param, new MyHttpUtil.MyHttpCallBack() {


            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives "" for absent keys, so missing fields arrive as empty
                    // strings, not null.
                    String avatar = jsonObject.optString("avatar");
                    String nickname = jsonObject.optString("nickname");
                    String message_push = jsonObject.optString("message_push");
                    String wx_number = jsonObject.optString("wx_number");
                    String realname = jsonObject.optString("realname");
                    String person_signature = jsonObject.optString("person_signature");
                    if(updateCallBack != null){
                        updateCallBack.onSuccess(avatar,
                                nickname, message_push, wx_number, realname, person_signature);
                    }
                } catch (JSONException e) {
                    if(updateCallBack != null){
                        updateCallBack.failed(FailedCode_Network);
                    }
                }

            }

            @Override
            public void noNetwork() {
                if(updateCallBack != null){
                    // No network and request failure both report FailedCode_Network, so callers
                    // cannot tell them apart.
                    updateCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(updateCallBack != null){
                    updateCallBack.failed(FailedCode_Network);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public interface UpdateCallBack {

        void onSuccess(String avatar,
                       String nickname, String messagePush, String wxNumber, String realname, String personSignature);

        void failed(int code);
    }

    public UpdateUserInfoHelper setUpdateCallBack(UpdateCallBack updateCallBack) {
        this.updateCallBack = updateCallBack;
        return this;
    }
}
