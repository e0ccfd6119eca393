/*
 * Handles a tap on a push notification by parsing the message body and opening the matching
 * screens. The after_open value "go_app" leads to the chat or the push message list, and "go_url"
 * leads to a web page. Several screens are opened together with startActivities, so the back
 * button steps from the target through the message list to the main screen. Unreadable payloads
 * fall back to the launch screen, and the activity finishes in every path.
 */
package com.calrevan.app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.umeng.message.UmengNotifyClickActivity;
import com.vise.log.ViseLog;
import com.calrevan.app.bean.NotificationInfo;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.ui.activity.LaunchActivity;
import com.calrevan.app.ui.activity.MainActivity;
import com.calrevan.app.ui.activity.WebActivity;
import com.calrevan.app.ui.activity.mine.PushMsgListActivity;

public class PushClickActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(final Intent intent) {
        super.onMessage(intent);
        final String body = intent.getStringExtra("body");
        ViseLog.e("--- onMessage body:"+body);
        NotificationInfo info;
        // A body that fails to parse, parses to null or has no after_open opens just the launch
        // screen.
        try{
            info = GsonUtils.fromJson(body, NotificationInfo.class);
        }catch (Exception e){
            justStartApp();
            return;
        }
        if(info == null){
            justStartApp();
            return;
        }
        if(info.body.after_open == null){
            justStartApp();
            return;
        }
        if(info.body.after_open.equals("go_app")){
            // The lines below finish() are not reached here; the finish() at the end of the method
            // closes this activity.
            if(info.extra == null){
                //直接去系统消息列表
                startActivities(new Intent[]{new Intent(this,MainActivity.class),new Intent(this, PushMsgListActivity.class)});
            }else{
                if(info.extra.type == null){
                    startActivities(new Intent[]{new Intent(this,MainActivity.class),new Intent(this, PushMsgListActivity.class)});
                    finish();
                    return;
                }
                if(info.extra.type.equals("new_leave_message")){//跳到聊天

                    // The unread entry is stored before navigation, so the chat for this device
                    // can show it as unread. Without a device_pid nothing is opened, and the
                    // activity only finishes.
                    if(info.extra.device_pid!=null){

                        //插入到未读消息表
                        UnreadChatMsgInfo unreadChatMsgInfo = new UnreadChatMsgInfo();
                        unreadChatMsgInfo.device_pid = info.extra.device_pid;
                        unreadChatMsgInfo.msgid = info.extra.msgid;
                        new UnreadChatMsgDB().insertOrUpdate(unreadChatMsgInfo);

                        // The launch screen receives ShowChat and DevicePid extras in place of a
                        // direct chat screen.
                        Intent intent2 = new Intent(this,LaunchActivity.class);
                        intent2.putExtra("ShowChat",true);
                        intent2.putExtra("DevicePid",info.extra.device_pid);
                        startActivity(intent2);
                        finish();
                        return;
                    }

                } else if(info.extra.type.equals("system_notice")){//系统消息
                    startActivities(new Intent[]{new Intent(this,MainActivity.class),new Intent(this, PushMsgListActivity.class)});
                    finish();
                    return;
                }
            }

        }else if(info.body.after_open.equals("go_url")){
            String url = info.body.url;
            // Only http or https URLs open the web page, placed on top of the main screen and the
            // message list; any other URL opens the launch screen.
            if(URLUtil.isNetworkUrl(url)){

                Intent mainIntent = new Intent(this,MainActivity.class);
                Intent msgListIntent = new Intent(this,PushMsgListActivity.class);
                Intent webIntent = new Intent(this, WebActivity.class);
                webIntent.putExtra("url",url);

                startActivities(new Intent[]{mainIntent,msgListIntent,webIntent});
                finish();
                return;
            }else{
                justStartApp();
            }
        }

        // Reached when a type is neither new_leave_message nor system_notice, when after_open has
        // another value, or when extra is null; in those cases the activity just closes.
        finish();
    }

    /**
     * Used as the fallback for any payload that can't be routed; it opens the launch screen and
     * closes this activity.
     */
    private void justStartApp(){
        startActivity(new Intent(this,LaunchActivity.class));
        finish();
    }
}
