/*
 * Receives push messages while the app runs, parses the "body" JSON into a NotificationInfo and
 * shows it as a notification. A message whose type is system_notice is also broadcast on the
 * EventBus, and any parse or handling exception is logged and dropped.
 */
package com.calrevan.app;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.GsonUtils;
import com.umeng.message.UmengMessageService;
import com.vise.log.ViseLog;
import com.calrevan.app.bean.NotificationInfo;
import com.calrevan.app.event.NotificationSystemEvent;
import com.calrevan.app.utils.NotificationUtils;

import org.greenrobot.eventbus.EventBus;

public class MyPushService extends UmengMessageService {
    @Override
    public void onMessage(Context context, Intent intent) {
        String body = intent.getStringExtra("body");
        ViseLog.e("  ----推送消息："+body);
        try{
            NotificationInfo info = GsonUtils.fromJson(body, NotificationInfo.class);
            // A body that parses to null stops here, so no notification is shown.
            if(info == null) return;
            ViseLog.e("  ----推送消息 2222222");
            NotificationUtils.notifyNewMsg(context,info);
            if(info.extra!=null){
                // A new message is only logged here; chat routing happens when the notification is
                // clicked.
                if(info.extra.type!=null && info.extra.type.equals("new_leave_message")){//有新留言
                    ViseLog.e("新消息，device_pid:"+info.extra.device_pid);
                }else if(info.extra.type!=null && info.extra.type.equals("system_notice")){
                    // Subscribers that show system notices get a NotificationSystemEvent with no
                    // payload.
                    EventBus.getDefault().post(new NotificationSystemEvent());
                }
            }
        }catch (Exception e){
            ViseLog.e( e);
        }
    }
}
