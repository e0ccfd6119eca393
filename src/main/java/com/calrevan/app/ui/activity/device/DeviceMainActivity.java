/*
 * Shows one device's screens as five ViewPager pages, with a bottom bar of five icon-and-label
 * pairs to switch between them. initView registers for EventBus, takes the DeviceInfo from the
 * intent and stores the same object as MyApp's currentDevice, builds the pages and selects the
 * first tab. From then on every tab change goes through setNaviSelected, which keeps the visible
 * page, the bar's visibility, the highlight, inChatFragment and lastNaviPosition in step. initData
 * asks the server for the device's group and stores it as MyApp's currentGroupInfo. The event
 * handlers edit the shared DeviceInfo in place.
 */
package com.calrevan.app.ui.activity.device;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.DeviceInfo;
import com.calrevan.app.bean.GroupInfo;
import com.calrevan.app.bean.UnreadChatMsgInfo;
import com.calrevan.app.common.AdapterHeightActivity;
import com.calrevan.app.common.IntentKey;
import com.calrevan.app.database.UnreadChatMsgDB;
import com.calrevan.app.event.DeviceNicknameChangedEvent;
import com.calrevan.app.event.DeviceOnlineStateChangedEvent;
import com.calrevan.app.event.NotificationNewMsgEvent;
import com.calrevan.app.ui.activity.chat.ChatFragment;
import com.calrevan.app.ui.activity.mine.MineFragment;
import com.calrevan.app.ui.activity.teach.TeachNewFragment;
import com.calrevan.app.ui.adapter.ViewPagerFragmentAdapter;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the five tabs for the device passed in the intent; the tabs carry their own title bars.
 * It also listens on EventBus so the nickname and online flag follow changes made elsewhere.
 */
public class DeviceMainActivity extends AdapterHeightActivity {

    /**
     * Hidden by setNaviSelected while page 0 is shown and shown for every other page.
     */
    @BindView(R.id.layout_navi)
    public LinearLayout layout_navi;

    /**
     * Icon N pairs with label tv_navi_N and with ViewPager index N-1. setNaviSelected swaps each
     * icon between its normal and checked drawable.
     */
    @BindView(R.id.imageview_navi_1)
    ImageView imageview_navi_1;
    @BindView(R.id.imageview_navi_2)
    ImageView imageview_navi_2;
    @BindView(R.id.imageview_navi_3)
    ImageView imageview_navi_3;
    @BindView(R.id.imageview_navi_4)
    ImageView imageview_navi_4;
    @BindView(R.id.imageview_navi_5)
    ImageView imageview_navi_5;

    @BindView(R.id.tv_navi_1)
    TextView tv_navi_1;
    @BindView(R.id.tv_navi_2)
    TextView tv_navi_2;
    @BindView(R.id.tv_navi_3)
    TextView tv_navi_3;
    @BindView(R.id.tv_navi_4)
    TextView tv_navi_4;
    @BindView(R.id.tv_navi_5)
    TextView tv_navi_5;
    /**
     * Holds the pages in order: chat 0, diy 1, anfu 2, teach 3, mine 4. The bar indices and the
     * tab defaults depend on this order.
     */
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    /**
     * The same object is stored as MyApp.getInstance().currentDevice, so the nickname and online
     * edits from the event handlers are seen through both references.
     */
    private DeviceInfo deviceInfo;

    /**
     * True while the chat tab is in front. The chat page has no bottom navigation; its back
     * arrow (or Back) calls showBottomNavi() to return to the tab shown before it.
     */
    public boolean inChatFragment;

    /** The last tab other than chat, shown again by showBottomNavi(). */
    private int lastNaviPosition = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_main;
    }

    /**
     * On the chat page Back only restores the earlier tab. Otherwise super is not called: the home
     * screen is started instead, so this activity is moved behind it but not finished.
     */
    @Override
    public void onBackPressed() {
        if (inChatFragment) {
            showBottomNavi();
            return;
        }
        Intent home=new Intent(Intent.ACTION_MAIN);

        home.addCategory(Intent.CATEGORY_HOME);

        startActivity(home);
    }

    /**
     * Unregisters only while registered, so the subscriber methods get no more events once the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }


    }

    /**
     * Runs before initData. deviceInfo is assigned here, and initData reads it.
     */
    @Override
    protected void initView() {

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        // The "DeviceInfo" extra is cast straight to DeviceInfo, so the caller must put a
        // DeviceInfo under that key.
        deviceInfo= (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
        MyApp.getInstance().currentDevice=deviceInfo;
        setStatusBarTransparent(true);

        List<Fragment> fragmentList=new ArrayList<>();

        ChatFragment  chatFragment=new ChatFragment();
        DiyFragment diyFragment=new DiyFragment();
        AnfuFragment anfuFragment=new AnfuFragment();
        TeachNewFragment teachFragment=new TeachNewFragment();
        MineFragment myFragment=MineFragment.newInstance(false);

        fragmentList.add(chatFragment);
        fragmentList.add(diyFragment);
        fragmentList.add(anfuFragment);
        fragmentList.add(teachFragment);
        fragmentList.add(myFragment);


        // A limit equal to the page count keeps all five fragments alive, so switching tabs never
        // recreates a page or loses its state.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(),fragmentList));

        // Opens on index 2 (AnfuFragment) as the default tab, or on the chat when the intent
        // asks for it (a tapped chat notification).
        if (getIntent().getBooleanExtra(IntentKey.ShowChat, false)) {
            setNaviSelected(0);
        } else {
            setNaviSelected(2);
        }
        // Runs after the layout is bound, so findViewById can find the dot.
        refreshChatMsgDot();

    }

    /**
     * Clears the previous group at once, so a group loaded for another device is not used while
     * the new request is pending.
     */
    @Override
    protected void initData() {

        MyApp.getInstance().currentGroupInfo=null;
        // Sends device_qunliao_id as the group id to look up.
        getGroupInfo(deviceInfo.device_qunliao_id);
    }

    /**
     * Only events whose device_pid matches this device are applied. Events for other devices are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNicknameChangedEvent(DeviceNicknameChangedEvent event)
    {
        if(event.getDeviceInfo().device_pid.equals(deviceInfo.device_pid))
        {
            deviceInfo.device_nickname=event.getDeviceInfo().device_nickname;
        }
    }

    /**
     * Delivered on the main thread, so the dot can be updated directly from the database query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationNewMsgEvent(NotificationNewMsgEvent event) {
        refreshChatMsgDot();
    }

    /**
     * Shows the dot on the chat tab while this device has unread chat messages.
     */
    public void refreshChatMsgDot() {
        View dot = findViewById(R.id.view_navi_msg_dot);
        if (dot == null || deviceInfo == null) {
            return;
        }
        // Example: two unread records stored for this device_pid give a non-empty list, so the dot
        // becomes VISIBLE. A null or empty result hides it with GONE, so it takes no space.
        List<UnreadChatMsgInfo> list = new UnreadChatMsgDB().findByDevicePid(deviceInfo.device_pid);
        dot.setVisibility(list != null && !list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the chat page: the bottom navigation comes back with the tab shown before the chat.
     */
    public void showBottomNavi() {
        setNaviSelected(lastNaviPosition);
    }

    /**
     * Copies only isonline, and only when device_pid matches. The shared object is updated for
     * every holder of currentDevice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceOnlineStateChangedEvent(DeviceOnlineStateChangedEvent event)
    {
        if(deviceInfo.device_pid.equals(event.getDevice_pid()))
        {
            deviceInfo.isonline=event.getIsonline();
        }
    }

    /**
     * Taps that MyUtils.isFastClick() flags are dropped. Otherwise layout_navi_N selects page N-1.
     */
    @Override
    @OnClick({R.id.layout_navi_1, R.id.layout_navi_2,
            R.id.layout_navi_3,R.id.layout_navi_4,
            R.id.layout_navi_5})
    public void onClick(View v) {

        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_navi_1:
                setNaviSelected(0);

                break;

            case R.id.layout_navi_2:
                setNaviSelected(1);
                break;

            case R.id.layout_navi_3:
                setNaviSelected(2);
                break;

            case R.id.layout_navi_4:
                setNaviSelected(3);
                break;

            case R.id.layout_navi_5:
                setNaviSelected(4);
                break;


        }

    }

    /**
     * Moves the pager to the page, then repaints the bar. Example: with tab 3 selected, tapping
     * the chat sets inChatFragment true and hides the bar, while lastNaviPosition stays 3.
     * showBottomNavi then returns to 3.
     */
    private void setNaviSelected(int position) {

        viewpager.setCurrentItem(position);
        // The chat page fills the screen without the bottom navigation.
        inChatFragment = position == 0;
        layout_navi.setVisibility(inChatFragment ? View.GONE : View.VISIBLE);
        if (!inChatFragment) {
            lastNaviPosition = position;
        }
        // Resets all five tabs to the normal colour and icon first, so the switch below leaves
        // exactly one tab highlighted.
        tv_navi_1.setTextColor(getResources().getColor(R.color.color_navi_normal));
        tv_navi_2.setTextColor(getResources().getColor(R.color.color_navi_normal));

        tv_navi_3.setTextColor(getResources().getColor(R.color.color_navi_normal));
        tv_navi_4.setTextColor(getResources().getColor(R.color.color_navi_normal));
        tv_navi_5.setTextColor(getResources().getColor(R.color.color_navi_normal));

        imageview_navi_1.setImageResource(R.drawable.icon_navi_1_normal);
        imageview_navi_2.setImageResource(R.drawable.icon_navi_2_normal);
        imageview_navi_3.setImageResource(R.drawable.icon_navi_3_normal);
        imageview_navi_4.setImageResource(R.drawable.icon_navi_4_normal);
        imageview_navi_5.setImageResource(R.drawable.icon_navi_5_normal);


        // A position outside 0..4 highlights nothing, but the pager and the bar state above are
        // still changed.
        switch (position) {
            case 0:
                tv_navi_1.setTextColor(getResources().getColor(R.color.color_navi_checked));
                imageview_navi_1.setImageResource(R.drawable.icon_navi_1_checked);
                break;

            case 1:
                tv_navi_2.setTextColor(getResources().getColor(R.color.color_navi_checked));
                imageview_navi_2.setImageResource(R.drawable.icon_navi_2_checked);
                break;

            case 2:
                tv_navi_3.setTextColor(getResources().getColor(R.color.color_navi_checked));
                imageview_navi_3.setImageResource(R.drawable.icon_navi_3_checked);
                break;

            case 3:
                tv_navi_4.setTextColor(getResources().getColor(R.color.color_navi_checked));
                imageview_navi_4.setImageResource(R.drawable.icon_navi_4_checked);
                break;

            case 4:
                tv_navi_5.setTextColor(getResources().getColor(R.color.color_navi_checked));
                imageview_navi_5.setImageResource(R.drawable.icon_navi_5_checked);
                break;
        }
    }

    /**
     * Posts device_qunliao_id to the server and parses the reply as BaseObjJson<GroupInfo>. Only a
     * non-null data object replaces currentGroupInfo. With no network, a failure or an empty reply
     * it keeps the null set in initData.
     */
    private void getGroupInfo(String groupid)
    {
        Map<String,String> param=new HashMap<>();
        param.put("device_qunliao_id",groupid);

        MyHttpUtil.doPost(MConfig.SERVER_URL+"user-msg/get-qun-info", param, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {

                // The anonymous TypeToken subclass keeps the generic argument GroupInfo, so Gson
                // can build the nested data object instead of a raw map.
                Type type=new TypeToken<BaseObjJson<GroupInfo>>(){}.getType();
               BaseObjJson<GroupInfo> obj=GsonUtils.fromJson(response, type );

                if(obj!=null)
                {
                    GroupInfo groupInfo=obj.data;
                    if(groupInfo!=null)
                    {
                        MyApp.getInstance().currentGroupInfo=groupInfo;
                    }
                }
            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

}
