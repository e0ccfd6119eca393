/*
 * Lets the user set a chat background in one of three ways: from a built-in set in
 * SelectSystemBgActivity, from the photo album, or by taking a new photo. The album and camera
 * paths first make sure the needed permission is held, re-entering themselves once it is granted.
 * They then open PictureSelector with cropping to the MConfig.ChatBgWidth to ChatBgHeight ratio
 * and with compression. The picked image returns through onActivityResult, which uploads the
 * compressed file. When the response carries a background URL, the URL is stored on the app's
 * current group info and a success toast is shown. A loading state is shown before the upload and
 * cleared in onComplete.
 */
package com.calrevan.app.ui.activity.chat;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.vise.log.ViseLog;
import com.calrevan.app.MConfig;
import com.calrevan.app.MyApp;
import com.calrevan.app.R;
import com.calrevan.app.common.MyActivity;
import com.calrevan.app.utils.GlideEngine;
import com.calrevan.app.utils.MyToastUtils;
import com.calrevan.app.utils.MyUtils;
import com.calrevan.app.utils.http.MyHttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改聊天背景
 */
public class ChangeBgActivity extends MyActivity {
    @Override
    public boolean needPlayFloating() {
        return true;
    }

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
    @OnClick({R.id.btn_select_system,R.id.btn_select_album,R.id.btn_take_pic})
    public void onClick(View v) {
        // Drops the click whenever MyUtils.isFastClick returns true.
        if(MyUtils.isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.btn_select_album:
                selectPicFromAlbum();
                break;
            case R.id.btn_select_system:
                startActivity(SelectSystemBgActivity.class);
                break;
            case R.id.btn_take_pic:
                takePhoto();
                break;

            default:
                break;
        }
    }

    /**
     * 从相册选择图片
     */
    private void selectPicFromAlbum(){
        // When the storage group is missing it is requested, and the granted callback calls this
        // method again, which then takes this first branch.
        if(XXPermissions.isHasPermission(this, Permission.Group.STORAGE)){
            ViseLog.e("权限满足");
            // Single selection, so onActivityResult gets the one-item list it requires;
            // CHOOSE_REQUEST is the request code it matches.
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .enableCrop(true)// 是否裁剪
                    .isCamera(false)// 是否显示拍照按钮
                    .compress(true)// 是否压缩
                    .imageFormat(".png")
                    .rotateEnabled(false)// 裁剪是否可旋转图片
                    .minimumCompressSize(100)// 小于xxkb的图片不压缩
                    .withAspectRatio(MConfig.ChatBgWidth, MConfig.ChatBgHeight)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }else{
            XXPermissions.with(this)
                    .permission(Permission.Group.STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            selectPicFromAlbum();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // With quick set, the user is also taken to the permission settings
                            // page; otherwise only the toast is shown and nothing opens.
                            if(quick){
                                MyToastUtils.showErrorToast("需要开启存储权限才能选择照片哦");
                                XXPermissions.gotoPermissionSettings(getActivity(),true);
                            }else{
                                MyToastUtils.showErrorToast("需要开启权限才能选择照片哦");
                            }
                        }
                    });
        }
    }

    /**
     * 拍照
     */
    private void takePhoto(){
        // Same permission-then-retry pattern as the album path, but for the camera permission
        // alone; the photo returns under the same request code and follows the same crop and
        // upload flow.
        if(XXPermissions.isHasPermission(this, Permission.CAMERA)){
            ViseLog.e(" 权限满足");

            // No selection mode is set because the camera yields one photo.
            PictureSelector.create(getActivity())
                    .openCamera(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .enableCrop(true)// 是否裁剪
                    .compress(true)// 是否压缩
                    .imageFormat(".png")
                    .rotateEnabled(false)// 裁剪是否可旋转图片
                    .withAspectRatio(MConfig.ChatBgWidth, MConfig.ChatBgHeight)
                    .minimumCompressSize(100)// 小于xxkb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }else{
            XXPermissions.with(this)
                    .permission(Permission.CAMERA)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            takePhoto();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if(quick){
                                MyToastUtils.showErrorToast("需要开启相机权限才能拍照哦");
                                XXPermissions.gotoPermissionSettings(getActivity(),true);
                            }else{
                                MyToastUtils.showErrorToast("需要开启权限才能拍照哦");
                            }
                        }
                    });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ViseLog.e("onActivityResult:"+requestCode);
        // Cancelled or failed picks, meaning any result other than RESULT_OK, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:// 图片选择
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only a single selected image is handled; an empty or multi-item list is
                    // dropped silently.
                    if(selectList!=null && selectList.size()==1){
                        LocalMedia media = selectList.get(0);
                        // The compressed copy is uploaded, not the original; an empty path or a
                        // file that no longer exists skips the upload.
                        String path = media.getCompressPath();
                        ViseLog.e("图片路径:"+path);

                        if(!TextUtils.isEmpty(path)){
                            File file = new File(path);
                            if(file.exists()){
                                uploadPic(file);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posts the image as multipart field userFile to user-msg/set-back-pic, together with the
     * current device's device_qunliao_id and type 2; the callbacks wrap their UI work in
     * runOnUiThread.
     */
    private void uploadPic(File file){
        // Paired with showComplete in onComplete.
        showLoading();
        Map<String,String> params = new HashMap<>();
        // MyApp's currentDevice must be non-null here, otherwise this line throws before the
        // request starts.
        params.put("device_qunliao_id", MyApp.getInstance().currentDevice.device_qunliao_id);
        params.put("type","2");
        MyHttpUtil.postFile(MConfig.SERVER_URL + "user-msg/set-back-pic", "userFile", file.getName(), file.getAbsolutePath(), params, new MyHttpUtil.MyHttpCallBack() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject j = new JSONObject(body);
                    // A body without data, or data without backgroundurl, changes nothing and
                    // shows no toast; a body that is not valid JSON is swallowed by the catch
                    // below.
                    if (!j.has("data"))
                        return;
                    JSONObject jData = j.optJSONObject("data");

                    if(jData != null && jData.has("backgroundurl")){
                        // Stores the new URL on the in-memory current group info, and only if one
                        // is set.
                        if(MyApp.getInstance().currentGroupInfo!=null){
                            MyApp.getInstance().currentGroupInfo.backgroundurl = jData.optString("backgroundurl");
                        }

                        // The URL is cached even when the screen is finishing; only the toast is
                        // skipped.
                        if(isFinishing()){
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyToastUtils.show("设置成功");
                            }
                        });
                    }


                } catch (JSONException e) {
                }
            }

            // No feedback is given here when there is no network.
            @Override
            public void noNetwork() {

            }

            @Override
            public void onFailure(Exception ex) {
                // Only a toast; the loading state is left to onComplete.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.show("设置失败");
                    }
                });
            }

            @Override
            public void onComplete() {
                // Clears the loading state shown at the start of uploadPic.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {

    }
}
