// Stand-in written for this app: replaces RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves.
// Asks Android for permissions through a headless support Fragment added to the activity, and emits Android's answer:
// one Permission per permission (requestEach) or one Boolean, true when all are granted (request).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import java.util.ArrayList;
import java.util.List;

/**
 * Permissions that are already all granted are emitted at once without asking Android. Otherwise
 * one shared headless fragment, found by tag or added, queues the callback and asks with request
 * code 42 plus its queue index, so Android's answer finds its request. Each permission is then
 * checked again, and answers matching no waiting request are dropped.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Function<List<Permission>, Boolean>() {
            public Boolean apply(List<Permission> results) {
                for (Permission p : results) if (!p.granted) return false;
                return true;
            }
        }).toObservable();
    }

    /** Emits one Permission per asked permission, in the order asked, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                List<String> ask = new ArrayList<>();
                for (String p : permissions)
                    if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) ask.add(p);
                if (ask.isEmpty()) {
                    for (String p : permissions) emitter.onNext(new Permission(p, true, false));
                    emitter.onComplete();
                    return;
                }
                fragment().ask(ask.toArray(new String[0]), new Answer() {
                    public void answered() {
                        for (String p : permissions) {
                            boolean granted = ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
                            emitter.onNext(new Permission(p, granted, !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, p)));
                        }
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionsFragment f = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new PermissionsFragment();
            fm.beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
        }
        return f;
    }

    interface Answer {
        void answered();
    }

    /** The headless fragment that asks Android and passes each answer to the request that waits for it. */
    public static class PermissionsFragment extends Fragment {
        private final List<Answer> waiting = new ArrayList<>();

        void ask(String[] permissions, Answer answer) {
            waiting.add(answer);
            requestPermissions(permissions, waiting.size() - 1 + 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            int i = requestCode - 42;
            if (i < 0 || i >= waiting.size() || waiting.get(i) == null) return;
            Answer a = waiting.get(i);
            waiting.set(i, null);
            a.answered();
        }
    }
}
