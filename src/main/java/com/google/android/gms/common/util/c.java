/*
 * Reports whether a package has FLAG_STOPPED set in the flags returned by avo.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.b.avo;

public class c {
    public static boolean a() {
        return false;
    }

    @TargetApi(value = 12)
    public static boolean a(Context context, String packageName) {
        // a() always returns false, so the package-name test never blocks and only o.b() decides;
        // a package that isn't found counts as not stopped.
        if (o.b() && (!"com.google.android.gms".equals(packageName) || !a())) {
            try {
                return (avo.b(context).a(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
            } catch (PackageManager.NameNotFoundException ex) {
                return false;
            }
        }
        return false;
    }
}
