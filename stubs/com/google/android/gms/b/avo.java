/*
 * Stand-in for Google Play services' internal package manager wrapper: asks the context's
 * PackageManager.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class avo {
    private final Context context;

    private avo(Context context) {
        this.context = context;
    }

    public static avo b(Context context) {
        return new avo(context);
    }

    /**
     * The installed package's ApplicationInfo.
     */
    public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }
}
