/*
 * Routes a tapped push notification to the right screen, then closes itself. initData reads a
 * serialized NotificationInfo from the launching intent and branches on its after_open value.
 * "go_app" messages open the device chat, the main screen or the push message list, depending on
 * the extra type. "go_url" messages open a web page stacked above the message list. The device
 * lookup reads the device list held by a MainActivity found through ActivityStackManager, so the
 * chat route depends on that screen being alive.
 */
package com.calrevan.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;

import com.vise.log.ViseLog;
import com.calrevan.app.R;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.bean.NotificationInfo;
import com.calrevan.app.common.ActivityStackManager;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.ui.activity.device.DeviceMainActivity;
import com.calrevan.app.ui.activity.mine.PushMsgListActivity;
import com.calrevan.app.utils.MyUtils;

public class NotificationRouteActivity extends MyActivity{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_route;
    }

    @Override
    protected void initView() {
        setStatusBarTransparent();
    }

    @Override
    protected void initData() {
        ViseLog.e(getIntent());
        // If the extra or its after_open value is missing, the activity ends at once and nothing
        // is launched.
        NotificationInfo notificationInfo = (NotificationInfo) getIntent().getSerializableExtra("NotificationInfo");
        if(notificationInfo== null){
            finish();
            return;
        }
        if(notificationInfo.body.after_open==null){
            finish();
            return;
        }

        if(notificationInfo.body.after_open.equals("go_app")){//在App内查看
            // With no extra payload there is no specific target, so the message list is shown.
            if(notificationInfo.extra==null){//通知列表
                Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
                startActivity(intent);
            }else {
                if(notificationInfo.extra.type!=null){
                    if(notificationInfo.extra.type.equals("new_leave_message")){//新留言
                        DeviceInfo deviceInfo = findDeviceInfo(notificationInfo.extra.device_pid);
                        if(deviceInfo!=null){
                            // The activity stack is trimmed through ActivityStackManager with
                            // MainActivity.class before the device screen opens; ShowChat asks
                            // that screen to start on the chat.
                            ActivityStackManager.getInstance().finishAllActivities(MainActivity.class);
                            Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                            intent.putExtra("DeviceInfo",deviceInfo);
                            intent.putExtra("ShowChat",true);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }
                    }else if(notificationInfo.extra.type.equals("system_notice")){
                        Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(getActivity(), PushMsgListActivity.class);
                    startActivity(intent);
                }
            }
        }else if(notificationInfo.body.after_open.equals("go_url")){//打开网页
            String url = notificationInfo.body.url;
            // URLUtil.isNetworkUrl accepts only http and https URLs, so anything else, including
            // null, launches nothing.
            if(URLUtil.isNetworkUrl(url)) {
                Intent intent1 = new Intent(getActivity(), PushMsgListActivity.class);
                Intent intent2 = new Intent(getActivity(), WebActivity.class);
                intent2.putExtra("url", url);
                startActivities(new Intent[]{intent1, intent2});
            }
        }
        // Every path reaches this line, so this routing screen never stays in the back stack.
        finish();
    }

    @Override
    public void onClick(View view) {
        if (MyUtils.isFastClick()) {
            return;
        }
    }

    /**
     * Scans the adapter data of the MainActivity registered with ActivityStackManager and returns
     * the first DeviceInfo whose device_pid equals the argument. It returns null when the pid is
     * null, no MainActivity is found, its adapter is null, or no entry matches.
     */
    private DeviceInfo findDeviceInfo(String device_pid){
        if(device_pid==null){
            return null;
        }
        Activity mainActivity = ActivityStackManager.getInstance().findActivity(MainActivity.class.getName());
        if(mainActivity!=null && mainActivity instanceof MainActivity){
            MainActivity mainActivity2 = (MainActivity)mainActivity;
            if(mainActivity2.deviceListAdapter!=null){
                for(DeviceInfo deviceInfo:mainActivity2.deviceListAdapter.getData()){
                    if(deviceInfo.device_pid.equals(device_pid)){
                        return deviceInfo;
                    }
                }
            }
        }
        return  null;
    }
}
