// Stand-in for strongSwan's VpnProfileControlActivity (a VPN engine needs a device): started with START_PROFILE
// and a profile UUID, it finds the stored profile and has the running VpnStateService connect it, then finishes.
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import java.util.UUID;

public class VpnProfileControlActivity extends Activity {
    private static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    private static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String id = intent.getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (START_PROFILE.equals(intent.getAction()) && id != null) {
            VpnProfile profile = new VpnProfileDataSource(this).open().getVpnProfile(UUID.fromString(id));
            VpnStateService service = VpnStateService.getInstance();
            if (profile != null && profile.getGateway() != null && service != null) {
                // Skips the VpnService.prepare permission prompt that strongSwan's activity shows
                // first.
                service.connect();
            }
        }
        finish();
    }
}
