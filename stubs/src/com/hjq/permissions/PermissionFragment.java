// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: a fragment
// without a view that asks Android for permissions and hands the result to an OnPermission.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionFragment extends Fragment {
    private static final String KEY_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 0x3C1;

    private OnPermission callback;

    static void request(FragmentActivity activity, String[] permissions, OnPermission callback) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray(KEY_PERMISSIONS, permissions);
        fragment.setArguments(args);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Recreated by the system after the caller went away: nobody waits for an answer.
            remove();
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(requireArguments().getStringArray(KEY_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (grantResults.length == 0) {
            // Android's answer to an interrupted request: nothing was granted, and nobody chose "don't ask again".
            OnPermission answer = callback;
            remove();
            answer.noPermission(Arrays.asList(requireArguments().getStringArray(KEY_PERMISSIONS)), false);
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean quick = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // Refused and no rationale to show any more: "don't ask again" was chosen.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permissions[i])) {
                    quick = true;
                }
            }
        }
        OnPermission answer = callback;
        remove();
        if (denied.isEmpty()) {
            answer.hasPermission(granted, true);
        } else {
            answer.noPermission(denied, quick);
            if (!granted.isEmpty()) {
                answer.hasPermission(granted, false);
            }
        }
    }

    private void remove() {
        callback = null;
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
