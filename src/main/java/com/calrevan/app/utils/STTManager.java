/*
 * Converts a recorded audio file to text through an HTTP speech-recognition service. start gets an
 * access token, reads the file and Base64-encodes it, posts a JSON request and returns the first
 * recognized string. On any failure it returns fixed failure text instead. The token is cached in
 * MySPUtils with an absolute expiry in milliseconds and is fetched again only when it is empty or
 * expired. Both requests go through MyHttpUtil.doSyncPost.
 */
package com.calrevan.app.utils;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 语音转文字*/
public class STTManager {

    private String getAccessToken() {
        String accessToken = MySPUtils.getInstance().getBaiduAccessToken();
        long expiresDate = MySPUtils.getInstance().getBaiduAccessTokenExpiresDate();
        ViseLog.e("expiresDate:"+expiresDate+" "+System.currentTimeMillis());
        // A 0 expiry from MySPUtils is always in the past, which forces a fetch.
        if (!StringUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresDate ) {
            ViseLog.e("accesstoken不为空，且未过期");
            return accessToken;
        }
        ViseLog.e("AccessToken 为空或者已过期，重新获取");

        Map<String, String> body = new HashMap<>();

        body.put("grant_type", "client_credentials");
        body.put("client_id", MConfig.Baidu_appKey);
        body.put("client_secret", MConfig.Baidu_secretKey);
        String result = MyHttpUtil.doSyncPost(MConfig.BAIDU_TOKEN_URL, body);
        try {
            JSONObject resultJson = new JSONObject(result);
            long expires_in = resultJson.getLong("expires_in") ; //有效期，单位秒
            String newToken = resultJson.getString("access_token");
            if(!StringUtils.isEmpty(newToken)){
                ViseLog.e("获取到accessToken");
                MySPUtils.getInstance().saveBaiduAccessToken(newToken);
                // For example, expires_in 3600 seconds received at time T gives an expiry of T +
                // 3,600,000 ms.
                expiresDate = System.currentTimeMillis()+expires_in*1000;
                MySPUtils.getInstance().saveBaiduAccessTokenExpiresDate(expiresDate);
                accessToken = newToken;
            }
        } catch (JSONException e) {
            // A response that does not parse, or lacks expires_in or access_token, yields null; an
            // empty new token instead leaves the old value in place.
            accessToken = null;
        }

        return accessToken;
    }

    public String start(String localPath, String format, int rate){
        ViseLog.e("sampleRate:"+rate);
        // Returned unchanged unless recognition succeeds with at least one result.
        String resultTxt = "翻译失败";
        String accessToken = getAccessToken();
        byte[] audio = FileIOUtils.readFile2BytesByStream(localPath);
        if (audio == null) {
            return resultTxt;
        }
        String audioBase64 = EncodeUtils.base64Encode2String(audio);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("format",format);
            jsonObject.put("rate",rate);
            jsonObject.put("dev_pid",80001);
            jsonObject.put("channel",1);
            jsonObject.put("token",accessToken);
            jsonObject.put("cuid",""+MyApp.getInstance().accountInfo.uid);
            // len is the raw byte count of the audio, not the length of the Base64 text.
            jsonObject.put("len",audio.length);
            jsonObject.put("speech",audioBase64);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = MyHttpUtil.doSyncPost(MConfig.BAIDU_STT_URL,jsonObject.toString());

        try {
            JSONObject resultJson = new JSONObject(result);
            // A missing err_no defaults to -1 and counts as failure like any other nonzero code.
            int err_no = resultJson.optInt("err_no",-1);
            if(err_no == 0){ //识别成功
                JSONArray resultArr = resultJson.optJSONArray("result");
                if(resultArr != null && resultArr.length()>0){
                    resultTxt = resultArr.getString(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultTxt;
    }


}
