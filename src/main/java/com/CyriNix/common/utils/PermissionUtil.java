/*
 * Checks runtime permissions and requests missing ones through a headless fragment added to the
 * activity. If everything is already granted, the callback fires at once with true. Otherwise the
 * fragment asks in onCreate, reduces the results to one boolean, removes itself and reports that
 * value.
 */
package com.CyriNix.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.CyriNix.common.interfaces.CommonCallback;

/**
 * 运行时权限：检查，申请（结果以 CommonCallback<Boolean> 回调，全部允许为 true）
 */
public class PermissionUtil {

    /**
     * Returns true for an empty array, since no permission fails the check.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void request(FragmentActivity activity, CommonCallback<Boolean> callback, String... permissions) {
        if (checkPermissions(activity, permissions)) {
            callback.callback(true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        // The fields are set before the fragment is added. They live only in memory and are not
        // restored if the fragment is recreated.
        fragment.mCallback = callback;
        fragment.mPermissions = permissions;
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "PermissionUtil").commitAllowingStateLoss();
    }

    /**
     * 无界面的 Fragment，代为申请权限并接收结果
     */
    public static class PermissionFragment extends Fragment {

        private CommonCallback<Boolean> mCallback;
        private String[] mPermissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // 页面重建后回调已不在
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Request code 1 is fixed, because each fragment makes just one request.
            requestPermissions(mPermissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result, such as an interrupted request, starts as false; each entry is then
            // ANDed in. For example, [granted, denied] gives false.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself before reporting, so a finished request leaves nothing
            // attached to the activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            mCallback.callback(granted);
        }
    }
}
