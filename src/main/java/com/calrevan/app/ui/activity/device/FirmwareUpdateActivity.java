/*
 * Runs one firmware update for the app's current device. It shows the target version from the
 * intent next to the device's current version, and on Start it sends an "fw_update" command. The
 * result arrives either as a FirmwareUpdateCompleteEvent on the EventBus or, after a state-changed
 * event reports zero seconds left, from a server status query run 30 seconds later. Either path
 * can end in updateSuccess or updateFailed, both of which compare against firmwareInfo.version.
 * The started flag is set once the command succeeds and cleared by either outcome; while it is
 * set, leaving the screen is blocked.
 */
package com.calrevan.app.ui.activity.device;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.bean.BaseObjJson;
import com.calrevan.app.bean.DeviceFirmwareInfo;
import com.calrevan.app.bean.DeviceStatusInfo;
import com.calrevan.app.common.AlphaHelper;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.event.FirmwareUpdateCompleteEvent;
import com.calrevan.app.event.FirmwareUpdateStateChangedEvent;
import com.calrevan.app.event.FirmwareUpdateSuccessEvent;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.datahelper.SendCmdHelper;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public final class FirmwareUpdateActivity extends MyActivity {
    @BindView(R.id.btn_start)
    Button btn_start;
    @BindView(R.id.btn_finish)
    Button btn_finish;

    @BindView(R.id.tv_firmware_version)
    TextView tv_firmware_version;

    @BindView(R.id.tv_current_version)
    TextView tv_current_version;

    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_tips)
    TextView tv_tips;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.iv_cloud)
    ImageView iv_cloud;

    @BindView(R.id.iv_success)
    ImageView iv_success;
    @BindView(R.id.iv_failed)
    ImageView iv_failed;
    @BindView(R.id.layout_new_version)
    View layout_new_version;

    /**
     * Target firmware from the "FirmwareInfo" intent extra; its version is what every success
     * check compares against.
     */
    DeviceFirmwareInfo firmwareInfo;

    /**
     * Set in the command's onSuccess and cleared by updateSuccess, updateFailed and the status
     * query's onComplete; while true, back shows a warning toast instead of closing.
     */
    boolean started = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_firmware_update;
    }

    @Override
    protected void initView() {
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setStatusBarTransparent();
        setTitleBarTransparent();
        setLeftIcon(R.drawable.icon_back_new_dark);
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        // Both buttons get pressed-state alpha feedback.
        int[] irs = {R.id.btn_start, R.id.btn_finish};
        for (int ir : irs) {
            AlphaHelper.setPressAlpha(findViewById(ir));
        }

        // A missing extra makes the next line throw, and firmwareInfo is also read in every
        // outcome path.
        firmwareInfo = (DeviceFirmwareInfo) getIntent().getSerializableExtra("FirmwareInfo");
        tv_firmware_version.setText(firmwareInfo.version);
        // The version shown as current comes from the globally selected device in MyApp.
        tv_current_version.setText(MyApp.getInstance().currentDevice.version);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through the same started check as the title-bar back icon.
        onLeftClick(null);
    }

    @Override
    public void onLeftClick(View v) {
        if (started) {
            MyToastUtils.show("固件升级中，请勿退出");
        } else {
            finish();
        }
    }

    @OnClick({R.id.btn_start, R.id.btn_finish})
    @Override
    public void onClick(View v) {
        // Taps that MyUtils.isFastClick reports as too quick are dropped, so a double tap does not
        // send the command twice.
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_start:
                startUpdate();
                break;

            case R.id.btn_finish:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdateStateChangedEvent(FirmwareUpdateStateChangedEvent e) {
        // Events for any device other than the currently selected pid are ignored.
        if (!e.getDevice_pid().equals(MyApp.getInstance().currentDevice.device_pid)) {
            return;
        }
        // At zero seconds left, a status query is scheduled 30 s later. Removing any pending check
        // first means repeated zero-second events restart the wait instead of queuing several
        // queries. tv_firmware_version only serves as the host that posts the runnable.
        if (e.getLeftSecond() == 0) {
            tv_firmware_version.removeCallbacks(checkRunnable);
            tv_firmware_version.postDelayed(checkRunnable, 30 * 1000 * 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdateCompleteEvent(FirmwareUpdateCompleteEvent e) {
        if (!e.getDevice_pid().equals(MyApp.getInstance().currentDevice.device_pid)) {
            return;
        }
        // Success requires the reported version to equal the requested one exactly; any other
        // string counts as failure.
        if (e.getNew_version().equals(firmwareInfo.version)) {
            updateSuccess();
        } else {
            updateFailed();
        }
    }


    /**
     * Posted through tv_firmware_version; updateSuccess and updateFailed cancel it so a late query
     * cannot overwrite a finished state.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            getDeviceStatus();
        }
    };

    private void startUpdate() {
        // Integer.valueOf throws on non-numeric power text. The battery must exceed 50: a value of
        // 50 is rejected and 51 proceeds.
        int power = Integer.valueOf(MyApp.getInstance().currentDevice.power);
        if (power <= 50) {
            MyToastUtils.show("设备电量不足，请至少充电至50%");
            return;
        }
        // Size and version are joined with an underscore, for example filesize 1048576 and version
        // 1.2.3 give "1048576_1.2.3".
        String value = firmwareInfo.filesize + "_" + firmwareInfo.version;

        showLoading();
        new SendCmdHelper(MyApp.getInstance().currentDevice.device_pid, "fw_update", value, firmwareInfo.download_url).setSendCmdCallBack(new SendCmdHelper.SendCmdCallBack() {
            @Override
            public void onSuccess(String jsonBody) {
                // Set on the callback thread before the UI work is posted, so the back guard
                // applies immediately.
                started = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonBody);
                            // estimated_time is only logged; the layout switch below runs whether
                            // or not data is present.
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                ViseLog.e(data.optString("estimated_time"));
                            }
                            // Switches to the in-progress look: Start hidden, warning tips in red,
                            // progress bar shown in place of the cloud image.
                            btn_start.setVisibility(View.INVISIBLE);
                            tv_status.setText("固件更新中");
                            tv_tips.setText("固件更新中请勿操作设备或关闭电源");
                            tv_tips.setTextColor(getResources().getColor(R.color.color_D16767));
                            progressbar.setVisibility(View.VISIBLE);
                            iv_cloud.setVisibility(View.GONE);

                        } catch (JSONException ex) {
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                // The helper's completion is forwarded to showComplete on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void failed(int errorType) {
            }
        }).send();
    }


    /**
     * Formats seconds as mm:ss, e.g. 125 gives 2 and 5, so "02:05". Negative parts clamp to zero,
     * so -5 gives "00:00". Minutes are not capped at 59, so 3600 gives "60:00".
     */
    private String formatDuration(int duration) {
        int minutes = duration / 60;
        int seconds = duration % 60;
        seconds = seconds < 0 ? 0 : seconds;
        minutes = minutes < 0 ? 0 : minutes;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 获取设备升级状态
     */
    private void getDeviceStatus() {
        // Queries the server for the device's firmware version (type "fw_version") and compares it
        // with the target.
        Map<String, String> paras = new HashMap<>();
        paras.put("device_pid", MyApp.getInstance().currentDevice.device_pid);
        paras.put("type", "fw_version");
        MyHttpUtil.doPost(MConfig.SERVER_URL + "user-dev/query-device-status", paras, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any exception while parsing or comparing counts as failure. A null body or
                    // null data calls neither outcome, so the screen stays in its in-progress
                    // state.
                    BaseObjJson<DeviceStatusInfo> baseObjJson = GsonUtils.fromJson(response, new TypeToken<BaseObjJson<DeviceStatusInfo>>() {
                    }.getType());
                    if (baseObjJson != null) {
                        DeviceStatusInfo deviceStatusInfo = baseObjJson.data;
                        if (deviceStatusInfo != null) {
                            if (deviceStatusInfo.fw_version.equals(firmwareInfo.version)) {
                                // The isFinishing checks skip UI updates once the activity is
                                // closing.
                                if (isFinishing()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateSuccess();
                                    }
                                });
                            } else {
                                if (isFinishing()) return;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateFailed();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateFailed();
                        }
                    });
                }
            }

            @Override
            public void onComplete() {
                // Cleared before the finishing check, so the back guard is released even when no
                // UI update follows.
                started = false;
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }

            @Override
            public void noNetwork() {
            }

            @Override
            public void onFailure(Exception e) {
                // A request failure is shown the same way as a version mismatch.
                if (isFinishing()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateFailed();
                    }
                });
            }
        });
    }

    /**
     * Final success state: shows the target version as current and offers Finish. It cancels any
     * pending status check and posts FirmwareUpdateSuccessEvent for other subscribers.
     */
    private void updateSuccess() {
        started = false;
        iv_success.setVisibility(View.VISIBLE);
        iv_failed.setVisibility(View.INVISIBLE);
        progressbar.setVisibility(View.GONE);
        layout_new_version.setVisibility(View.GONE);
        tv_current_version.setText(firmwareInfo.version);
        btn_finish.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.INVISIBLE);
        tv_status.setText("已是最新固件");

        tv_firmware_version.removeCallbacks(checkRunnable);

        EventBus.getDefault().post(new FirmwareUpdateSuccessEvent());
    }

    /**
     * Final failure state: same layout switch with the failure icon and a prompt to go back and
     * retry. Unlike success, it posts no event.
     */
    private void updateFailed() {
        started = false;
        iv_success.setVisibility(View.INVISIBLE);
        iv_failed.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        layout_new_version.setVisibility(View.GONE);
        tv_current_version.setText("请返回重试");
        btn_finish.setVisibility(View.VISIBLE);
        tv_tips.setVisibility(View.INVISIBLE);
        tv_status.setText("更新失败");
        tv_status.setTextColor(Color.DKGRAY);

        tv_firmware_version.removeCallbacks(checkRunnable);
    }

}
