// Stand-in for RxPermissions 0.9 (not served by Maven Central): headless fragment used by the stand-in RxPermissions.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import io.reactivex.subjects.AsyncSubject;

import java.util.ArrayList;
import java.util.List;

/** Headless support fragment that asks for permissions and emits whether all were granted. */
public class RxPermissionsSupportFragment extends Fragment {

    private final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
    private int nextRequestCode = 1;
    private final List<String[]> waitingPermissions = new ArrayList<>();
    private final List<AsyncSubject<Boolean>> waiting = new ArrayList<>();

    static RxPermissionsSupportFragment get(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        RxPermissionsSupportFragment fragment =
                (RxPermissionsSupportFragment) manager.findFragmentByTag(RxPermissions.TAG);
        if (fragment == null) {
            fragment = new RxPermissionsSupportFragment();
            FragmentTransaction add = manager.beginTransaction().add(fragment, RxPermissions.TAG);
            try {
                add.commitNowAllowingStateLoss();
            } catch (IllegalStateException busy) {
                // Asked from inside a running transaction (a fragment's onActivityCreated): add it
                // once that is done; requests wait for onAttach.
                add.commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (int i = 0; i < waiting.size(); i++) {
            request(waitingPermissions.get(i), waiting.get(i));
        }
        waiting.clear();
        waitingPermissions.clear();
    }

    void request(String[] permissions, AsyncSubject<Boolean> result) {
        if (getHost() == null) {
            waitingPermissions.add(permissions);
            waiting.add(result);
            return;
        }
        // Each request gets its own code, masked to the low 8 bits that the support library
        // accepts from a fragment, so that several requests can wait at once; RxPermissions itself
        // sends every request with one fixed code.
        int requestCode = nextRequestCode++ & 0xff;
        pending.put(requestCode, result);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AsyncSubject<Boolean> result = pending.get(requestCode);
        if (result == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
        for (int grant : grantResults) {
            granted &= grant == PackageManager.PERMISSION_GRANTED;
        }
        result.onNext(granted);
        result.onComplete();
    }
}
