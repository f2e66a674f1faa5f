// Stand-in for Google Play services' com.google.android.gms.common.api.ResultCallback, used raw.
package com.google.android.gms.common.api;

public interface ResultCallback {
    void onResult(Result result);
}
