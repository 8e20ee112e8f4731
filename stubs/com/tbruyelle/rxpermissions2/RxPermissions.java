// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2.RxPermissions), which no registry
// here serves (JitPack / JCenter only): only the members this project calls (constructor, request,
// requestEach). Kept simple on purpose: it does NOT show the system permission dialog. On
// subscription it reports the CURRENT state of each permission, as ContextCompat.checkSelfPermission
// gives it (under Robolectric a test grants permissions with ShadowApplication.grantPermissions).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits one value on subscription: true if every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        // Unlike the library, this asks the user nothing: an ungranted permission stays false.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String permission : permissions) {
                    if (!isGranted(permission)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Emits one Permission per name, in order, on subscription. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                List<Permission> result = new ArrayList<>();
                for (String permission : permissions) {
                    result.add(new Permission(permission, isGranted(permission)));
                }
                return Observable.fromIterable(result);
            }
        });
    }
}
