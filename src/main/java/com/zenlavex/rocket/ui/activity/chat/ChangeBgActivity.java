/*
 * Lets the user set a chat background in one of three ways: take a photo, pick one from the album,
 * or open SelectSystemBgActivity to choose a preset. The camera and album paths both check for a
 * permission first and request it if it is missing. Both open a cropping, compressing picker that
 * uses request code 188. onActivityResult takes the compressed file from that result and passes it
 * to uploadPic. uploadPic posts the file with type 2 and writes the returned background URL into
 * the shared MyApp.currentGroupInfo, which the other chat activities also read.
 */
package com.zenlavex.rocket.ui.activity.chat;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.zenlavex.rocket.MConfig;
import com.zenlavex.rocket.MyApp;
import com.zenlavex.rocket.R;
import com.zenlavex.rocket.common.AdapterHeightActivity;
import com.zenlavex.rocket.utils.GlideEngine;
import com.zenlavex.rocket.utils.MyToastUtils;
import com.zenlavex.rocket.utils.MyUtils;
import com.zenlavex.rocket.utils.http.MyHttpUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeBgActivity extends AdapterHeightActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_bg;
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        setTitleBarBgColor(Color.WHITE);
        setTitleViewColor(getResources().getColor(R.color.color_5e6275));
        setLeftIcon(R.drawable.icon_back_new_dark);
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.btn_take_pic, R.id.btn_select_album, R.id.btn_select_system})
    @Override
    public void onClick(View v) {
        // Drops a tap that follows the previous one too quickly, so a double tap cannot open two
        // pickers or two activities.
        if (MyUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_take_pic:
                takePhoto();
                break;
            case R.id.btn_select_album:
                selectPicFromAlbum();
                break;
            case R.id.btn_select_system:
                startActivity(SelectSystemBgActivity.class);
                break;
        }

    }

    /**
     * Opens the gallery in single-select mode if storage access is held. The picture is cropped to
     * the MConfig.ChatBgWidth:ChatBgHeight ratio and compressed to PNG, and the picker's in-app
     * camera button is turned off.
     */
    private void selectPicFromAlbum() {
        //动态申请权限
        if (XXPermissions.isHasPermission(this, Permission.Group.STORAGE)) {
            ViseLog.e("权限满足");
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(PictureConfig.SINGLE)//单选
                    .previewImage(true)
                    .enableCrop(true)//裁剪
                    .isCamera(false)
                    .compress(true)//压缩
                    .imageFormat(".png")// 拍照保存图片格式后缀
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .withAspectRatio(MConfig.ChatBgWidth, MConfig.ChatBgHeight)//裁剪比例
                    .forResult(188);
        } else {
            // Without permission, asks for the storage group. The granted callback calls this
            // method again, so the permission check runs once more before the gallery opens.
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            selectPicFromAlbum();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // When quick is true, shows a failure toast and opens the app's
                            // permission settings. Otherwise only a hint toast is shown, and the
                            // user has to tap again to retry.
                            if (quick) {
                                toast(R.string.common_permission_fail);
                                XXPermissions.gotoPermissionSettings(getActivity(), true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as the album path, but opens the camera directly and needs only CAMERA. It reuses
     * request code 188, so onActivityResult handles both sources in one branch.
     */
    private void takePhoto() {
        //动态申请权限
        if (XXPermissions.isHasPermission(this, Manifest.permission.CAMERA)) {
            ViseLog.e(" 权限满足");
            PictureSelector.create(getActivity())
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)//裁剪
                    .compress(true)//压缩
                    .imageFormat(".png")// 拍照保存图片格式后缀
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .withAspectRatio(MConfig.ChatBgWidth, MConfig.ChatBgHeight)//裁剪比例
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(188);
        } else {
            XXPermissions.with(this)
                    .permission(Manifest.permission.CAMERA)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            takePhoto();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (quick) {
                                toast(R.string.common_permission_fail);
                                XXPermissions.gotoPermissionSettings(getActivity(), true);
                            } else {
                                toast(R.string.common_permission_hint);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ViseLog.e("onActivityResult:" + requestCode);

        // Results that are canceled or not OK are ignored, which leaves the current background
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                    // Goes on only when exactly one item comes back. This matches the
                    // single-select album mode and the single camera shot.
                    if (selectList != null && selectList.size() == 1) {
                        // Takes the compressed copy, not the original. If there is no compressed
                        // path, the method returns without uploading anything.
                        String path = selectList.get(0).getCompressPath();
                        ViseLog.e("图片路径:" + path);

                        if (TextUtils.isEmpty(path)) {
                            return;
                        }

                        File file = new File(path);
                        // If the file is not present on disk, the method ends silently with no
                        // toast.
                        if (file.exists()) {
                            uploadPic(file);
                        }
                    }
                    break;

            }
        }

    }

    /**
     * Sends the picture as the multipart part "userFile" with type 2, which sets a custom
     * background. SelectSystemBgActivity instead sends type 1 with a preset path. Requires
     * MyApp.currentDevice to be set.
     */
    private void uploadPic(File file) {
        // Opens the loading indicator. The onComplete callback closes it again.
        showLoading();
        Map<String, String> param = new HashMap<>();
        param.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        param.put("type", "2");
        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-msg/set-back-pic",
                "userFile", file.getName(), file.getAbsolutePath(), param,
                new MyHttpUtil.MyHttpCallBack() {
                    @Override
                    public void noNetwork() {

                    }

                    @Override
                    public void onResponse(String info) {

                        // Reads data.backgroundurl from the response. The success toast appears
                        // only when that key exists. Malformed JSON is caught and produces no
                        // message.
                        JSONObject result = null;
                        try {
                            result = new JSONObject(info);

                            if (result.has("data")) {
                                result = result.optJSONObject("data");
                                if (result != null && result.has("backgroundurl")) {
                                    // Stores the new URL in the shared group info, so other
                                    // screens that read currentGroupInfo see the new background
                                    // without fetching it again.
                                    MyApp.getInstance().currentGroupInfo.backgroundurl = result.optString("backgroundurl");
                                    // Puts the toast on the UI thread, because this callback is
                                    // not assumed to run on it.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyToastUtils.show("设置成功");
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyToastUtils.show("设置失败");
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Closes the loading indicator after the request finishes, whatever the
                        // outcome.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                            }
                        });
                    }

                });
    }
}
