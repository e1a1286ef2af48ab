package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
    @Test
    public void returningUserReachesHomeWithTheStoredServer() {
        MainActivity main = launchHome();
        String city = MMKV.mmkvWithID("connection_data").decodeString("city");
        assertEquals("United States", city);
        assertEquals(city, ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
    }
}
