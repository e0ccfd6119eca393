/*
 * Fetches full details for a set of works from the "work/info" service at MConfig.KOUDAI_URL. It
 * first gets a signature through KouDaiSignatureGetHelper. Inside that callback it builds the
 * signed parameters plus verbose, work_ids, with_audios and valid_only, posts them with a blocking
 * call, and parses the reply with Gson into KouDaiSearchResponse. On retcode 0 with a works list,
 * the Callback receives both a map keyed by work id and the list as returned. Any failure ends
 * without calling the Callback.
 */
package com.calrevan.app.utils.datahelper.koudai;

import com.calrevan.app.MConfig;
import com.a1anwang.okble.common.OKBLEDataUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MyApp;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchData;
import com.calrevan.app.bean.teach.koudai.KouDaiSearchResponse;
import com.calrevan.app.bean.teach.koudai.KouDaiSignatureInfo;
import com.calrevan.app.bean.teach.koudai.KouDaiWork;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.KouDaiSignatureGetHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class KouDaiWorkDetailGetHelper {
    private List<String> workIds;
    private Callback callback;

    public KouDaiWorkDetailGetHelper setWorkIds(List<String> workIds) {
        this.workIds = workIds;
        return this;
    }

    public void get() {
        //step:先获取签名
        new KouDaiSignatureGetHelper().setCallback(new KouDaiSignatureGetHelper.Callback() {
            @Override
            public void onGet(KouDaiSignatureInfo signatureInfo) {
                Map<String, String> param = new HashMap<>();
                param.put("app_id", signatureInfo.koudai_app_id);//SaaS 资源系统分配的 ID
                param.put("device_id", MyApp.getInstance().currentDevice.deviceid);//设备 id
                param.put("app_uid", OKBLEDataUtils.formatStringLenth(8, "" + MyApp.getInstance().accountInfo.uid, '0'));//用户 ID，分配的 uid
                param.put("timestamp", signatureInfo.timestamp);//时间戳
                param.put("nonce", MyUtils.getCLZ(MyApp.getInstance().accountInfo.uid));
                param.put("sign_type", signatureInfo.koudai_sign_type);//签名类型
                param.put("signature", signatureInfo.signature);//签名

                param.put("verbose", "1");//0 表示仅返回基本信息，1 表示返回完整信息
                // With no ids set, work_ids is left out of the request.
                if (workIds != null) {
                    JSONArray idJsonArr = new JSONArray();
                    for (String id : workIds) idJsonArr.put(id);
                    // The ids are sent as one JSON array string, for example ids a and b give
                    // ["a","b"].
                    param.put("work_ids", idJsonArr.toString());
                }
                param.put("with_audios", "1");
                param.put("valid_only", "1");//0 表示有效和无效的都返回，1 表示只返回有效的内容

                String url = MConfig.KOUDAI_URL + "work/info";
                String response = MyHttpUtil.doSyncPost(url, param);
                ViseLog.e("口袋数据:" + response);
                //step:解析数据，生成数据
                if (response != null && response != null) {
                    KouDaiSearchResponse searchResponse = GsonUtils.fromJson(response, new TypeToken<KouDaiSearchResponse>() {
                    }.getType());
                    // A retcode other than 0, or a reply Gson cannot map, ends here without
                    // calling the Callback.
                    if (searchResponse != null && searchResponse.retcode == 0) {
                        KouDaiSearchData responseData = searchResponse.data;
                        if (responseData != null && responseData.works != null) {
                            // A repeated id keeps only its last work in the map, while originList
                            // still holds every entry in server order.
                            Map<String, KouDaiWork> originMap = new HashMap<>();
                            for (KouDaiWork outerWork : responseData.works) {
                                originMap.put(outerWork.id, outerWork);
                            }
                            if (callback != null) callback.onGet(originMap, responseData.works);
                        }
                    }
                }
            }

            @Override
            public void failed() {
            }
        }).get();
    }

    public KouDaiWorkDetailGetHelper setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public interface Callback {
        void onGet(Map<String, KouDaiWork> originMap, List<KouDaiWork> originList);
    }
}
