/*
 * Fetches the category list from the "cat/list" service at MConfig.KOUDAI_URL. It first gets a
 * signature through KouDaiSignatureGetHelper. Inside that callback it builds the signed parameters
 * from the signature info, the current device id and the account uid, and posts them with a
 * blocking call. That call runs on whatever thread the signature helper uses for onGet. The "cats"
 * array becomes a map keyed by category id for the Callback. A signature failure, a null response,
 * a non-zero retcode, a missing "cats" array or bad JSON all end without calling the callback.
 */
package com.calrevan.app.utils.datahelper.koudai;

import com.calrevan.app.MConfig;
import com.a1anwang.okble.common.OKBLEDataUtils;
import com.vise.log.ViseLog;
import com.calrevan.app.MyApp;
import com.calrevan.app.bean.teach.koudai.KouDaiCategory;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KouDaiCategoryGetHelper {
    private Callback callback;

    public void get() {
        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void onGet(KouDaiSignatureInfo signatureInfo) {
                Map<String, String> param = new HashMap<>();
                param.put("app_id", signatureInfo.koudai_app_id);//SaaS 资源系统分配的 ID
                param.put("device_id", MyApp.getInstance().currentDevice.deviceid);//设备 id
                param.put("app_uid", OKBLEDataUtils.formatStringLenth(8, "" + MyApp.getInstance().accountInfo.uid, '0'));
                param.put("timestamp", signatureInfo.timestamp);//时间戳
                param.put("nonce", MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid));
                param.put("sign_type", signatureInfo.koudai_sign_type);//签名类型
                param.put("signature", signatureInfo.signature);//签名
                param.put("valid_only", "1");//0 表示有效和无效的都返回，1 表示只返回有效的内容

                String url = MConfig.KOUDAI_URL + "cat/list";
                String response = MyHttpUtil.doSyncPost(url, param);
                ViseLog.e("口袋数据:" + response);
                if (response != null) {
                    try {
                        JSONObject body = new JSONObject(response);
                        // A missing retcode defaults to -1, so it counts as failure.
                        int retcode = body.optInt("retcode", -1);// 0是成功
                        if (retcode == 0) {
                            JSONObject data = body.optJSONObject("data");
                            // A missing "data" object leaves cats null, which skips the callback.
                            JSONArray cats = data == null ? null : data.optJSONArray("cats");
                            if (cats != null) {
                                int catsLen = cats.length();
                                Map<String, KouDaiCategory> categories = new HashMap<>();
                                for (int i = 0; i < catsLen; i++) {
                                    JSONObject catJson = cats.optJSONObject(i);
                                    int id = catJson.optInt("id");
                                    String name = catJson.optString("name");
                                    String icon = catJson.optString("icon");

                                    KouDaiCategory category = new KouDaiCategory();
                                    // The numeric id becomes the string map key, so a missing id
                                    // gives "0". A repeated id overwrites the earlier entry, and
                                    // the HashMap does not keep the server's order.
                                    category.cate_id = "" + id;
                                    category.title = name;
                                    category.picture_url = icon;

                                    categories.put(category.cate_id, category);
                                }
                                // The callback also fires for an empty "cats" array, with an empty
                                // map.
                                if (callback != null) {
                                    callback.onGet(categories);
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }

            @Override
            public void failed() {

            }
        }).get();
    }

    public KouDaiCategoryGetHelper setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public interface Callback {
        void onGet(Map<String, KouDaiCategory> list);
    }
}
