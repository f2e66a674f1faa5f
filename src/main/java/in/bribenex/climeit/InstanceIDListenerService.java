/*
 * Restarts GCMIntentService whenever the GCM instance ID reports that its token has been
 * refreshed.
 */
package in.bribenex.climeit;

import android.content.Intent;

public class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {

    @Override
    public void onTokenRefresh(){
        Intent intent=new Intent(getBaseContext(),GCMIntentService.class);
        startService(intent);
    }
}
