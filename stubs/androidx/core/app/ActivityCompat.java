/*
 * Stand-in for AndroidX Core's ActivityCompat (an AAR, not served as a jar here): the permission
 * check goes to the framework's Context.checkPermission.
 */
package androidx.core.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
