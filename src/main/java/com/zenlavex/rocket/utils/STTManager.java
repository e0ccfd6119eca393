/*
 * Turns a PCM audio file into text through a remote speech-recognition HTTP API. start first gets
 * an access token from getAccessToken, which reuses the token and expiry stored in MySPUtils until
 * they lapse, then fetches a new one with a client-credentials request and saves both. It then
 * reads the file, base64-encodes it, posts a JSON body describing the audio, and returns the first
 * recognised sentence. On any failure it returns a fixed failure string.
 */
package com.zenlavex.rocket.utils;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STTManager {

    private String getAccessToken() {
        //先从sp中拿accesstoken和过期时间，如果过期了，更新
        String accessToken = MySPUtils.getInstance().getBaiduAccessToken();
        long expiresDate = MySPUtils.getInstance().getBaiduAccessTokenExpiresDate();
        ViseLog.e("expiresDate:" + expiresDate + " " + System.currentTimeMillis());

        // The stored token is reused only if it is non-empty and the current time is before its
        // expiry.
        if (!StringUtils.isEmpty(accessToken)
                && System.currentTimeMillis() < expiresDate) {
            ViseLog.e("accesstoken不为空，且未过期");
            return accessToken;
        }

        ViseLog.e("AccessToken 为空或者已过期，重新获取");

        //accesstoken 过期了，应该重新获取
        Map<String, String> param = new HashMap<>();
        param.put("grant_type", "client_credentials");
        param.put("client_id", MConfig.Baidu_appKey);
        param.put("client_secret", MConfig.Baidu_secretKey);
        String result = MyHttpUtil.doSyncPost("https://openapi.baidu.com/oauth/2.0/token ", param);

        try {
            JSONObject jsonObject = new JSONObject(result);
            long expires_in = jsonObject.getLong("expires_in");
            String token = jsonObject.getString("access_token");
            // If the response holds an empty token, nothing is saved and the earlier stored value
            // is returned as is.
            if (!StringUtils.isEmpty(token)) {
                ViseLog.e("获取到accessToken");
                accessToken = token;
                MySPUtils.getInstance().saveBaiduAccessToken(accessToken);

                long current = System.currentTimeMillis();
                // expires_in is in seconds, so it is scaled to ms; for example, expires_in 2592000
                // gives now + 2,592,000,000.
                long time = current + expires_in * 1000;
                MySPUtils.getInstance().saveBaiduAccessTokenExpiresDate(time);
            }
            return accessToken;
        } catch (JSONException e) {
            // A response that is not valid JSON or lacks the fields gives a null token, which
            // start still sends.
            return null;
        }
    }

    public String start(String targetPath, int sampleRate) {
        ViseLog.e("sampleRate:" + sampleRate);
        // The token is fetched before the file is read, so a missing file still costs a token
        // request when the cache has expired.
        String token = getAccessToken();

        byte[] bytes = FileIOUtils.readFile2BytesByStream(targetPath);
        // A null result means the file could not be read; no recognition request is made.
        if (bytes == null) {
            return "翻译失败";
        }
        String base64 = EncodeUtils.base64Encode2String(bytes);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("format", "pcm");
            jsonObject.put("rate", sampleRate);
            jsonObject.put("dev_pid", 80001);
            jsonObject.put("channel", 1);
            jsonObject.put("token", token);
            // Uses the current account's uid, so MyApp's accountInfo must be set before start is
            // called.
            jsonObject.put("cuid", "" + MyApp.getInstance().accountInfo.uid);
            // len is the raw byte count, not the base64 length; for example, 32000 bytes give len
            // 32000 and a 42668-character speech string.
            jsonObject.put("len", bytes.length);
            jsonObject.put("speech", base64);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = MyHttpUtil.doSyncPost("https://vop.baidu.com/pro_api", jsonObject.toString());

        try {
            JSONObject resultObj = new JSONObject(result);
            // A missing err_no is treated as -1, which counts as failure.
            int err_no = resultObj.optInt("err_no", -1);
            if (err_no == 0) {
                JSONArray array = resultObj.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    // Only the first candidate in the result array is returned.
                    return array.getString(0);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "翻译失败";
    }


}
