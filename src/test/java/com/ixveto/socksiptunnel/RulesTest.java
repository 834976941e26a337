package com.ixveto.socksiptunnel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ixveto.socksiptunnel.ServicioVPN.CIDRIP;
import com.ixveto.socksiptunnel.ServicioVPN.NetworkSpace;
import com.ixveto.socksiptunnel.ServicioVPN.ProxyGo;
import com.ixveto.socksiptunnel.ServicioVPN.ServiceVpn;
import com.ixveto.socksiptunnel.ServicioVPN.watchTraffic;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTest {

    static List<String> routes(NetworkSpace space) {
        List<String> routes = new ArrayList<>();
        for (NetworkSpace.ipAddress address : space.getPositiveIPList()) {
            routes.add(address.getIPv4Address() + "/" + address.networkMask);
        }
        return routes;
    }

    @Test
    public void routesCoverEverythingButPrivateNetworksAndTheServer() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("8.8.8.8", 32), true);
        space.addIP(new CIDRIP("8.8.4.4", 32), true);
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        space.addIP(new CIDRIP("1.2.3.4", 32), false);
        space.addIP(new CIDRIP("172.16.0.0", 12), false);
        space.addIP(new CIDRIP("192.168.0.0", 16), false);
        List<String> routes = routes(space);
        assertEquals(List.of("0.0.0.0/8", "1.0.0.0/15", "1.2.0.0/23", "1.2.2.0/24", "1.2.3.0/30", "1.2.3.5/32",
                "1.2.3.6/31", "1.2.3.8/29", "1.2.3.16/28", "1.2.3.32/27", "1.2.3.64/26", "1.2.3.128/25", "1.2.4.0/22",
                "1.2.8.0/21", "1.2.16.0/20", "1.2.32.0/19", "1.2.64.0/18", "1.2.128.0/17", "1.3.0.0/16", "1.4.0.0/14",
                "1.8.0.0/13", "1.16.0.0/12", "1.32.0.0/11", "1.64.0.0/10", "1.128.0.0/9", "2.0.0.0/7", "4.0.0.0/6",
                "8.0.0.0/7", "11.0.0.0/8", "12.0.0.0/6", "16.0.0.0/4", "32.0.0.0/3", "64.0.0.0/2", "128.0.0.0/3",
                "160.0.0.0/5", "168.0.0.0/6", "172.0.0.0/12", "172.32.0.0/11", "172.64.0.0/10", "172.128.0.0/9",
                "173.0.0.0/8", "174.0.0.0/7", "176.0.0.0/4", "192.0.0.0/9", "192.128.0.0/11", "192.160.0.0/13",
                "192.169.0.0/16", "192.170.0.0/15", "192.172.0.0/14", "192.176.0.0/12", "192.192.0.0/10",
                "193.0.0.0/8", "194.0.0.0/7", "196.0.0.0/6", "200.0.0.0/5", "208.0.0.0/4", "224.0.0.0/3"), routes);

        NetworkSpace specific = new NetworkSpace();
        specific.addIP(new CIDRIP("10.0.0.0", 8), false);
        specific.addIP(new CIDRIP("10.1.0.0", 16), true);
        specific.addIP(new CIDRIP("10.1.2.0", 24), false);
        specific.addIP(new CIDRIP("10.1.3.0", 24), true);
        assertEquals(List.of("10.1.0.0/23", "10.1.3.0/24", "10.1.4.0/22", "10.1.8.0/21", "10.1.16.0/20", "10.1.32.0/19",
                "10.1.64.0/18", "10.1.128.0/17"), routes(specific));
        // A tie at /16 goes to the exclusion, leaving only the /24 inclusion.
        specific.addIP(new CIDRIP("10.1.0.0", 16), false);
        assertEquals(List.of("10.1.3.0/24"), routes(specific));
    }

    @Test
    public void cidrFromAMaskAndNormalised() {
        assertEquals("10.0.0.0/8", new CIDRIP("10.0.0.0", "255.0.0.0").toString());
        assertEquals("172.16.0.0/12", new CIDRIP("172.16.0.0", "255.240.0.0").toString());
        // A mask with a gap in its ones comes out as /32.
        assertEquals("1.2.3.4/32", new CIDRIP("1.2.3.4", "255.0.255.0").toString());
        CIDRIP host = new CIDRIP("192.168.1.77", 24);
        // normalise clears host bits and returns true only if it changed something.
        assertTrue(host.normalise());
        assertEquals("192.168.1.0/24", host.toString());
        assertFalse(host.normalise());
        assertEquals(0xC8000001L, new CIDRIP("200.0.0.1", 32).getInt());
    }

    @Test
    public void snifferCheckFindsListedAppsAndWifiAndKeepsItsAnswer() {
        Context app = RuntimeEnvironment.getApplication();
        // Built but not set up, only to be passed as the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        ProxyGo clean = new ProxyGo(app, activity);
        // No listed app and no Wi-Fi gives false.
        assertFalse(clean.CheckSniffer(clean.DeniedApks));

        PackageInfo capture = new PackageInfo();
        capture.packageName = "app.greyshirts.sslcapture";
        shadowOf(app.getPackageManager()).installPackage(capture);
        ProxyGo listed = new ProxyGo(app, activity);
        assertTrue(listed.CheckSniffer(listed.DeniedApks));
        idle();
        assertEquals("Sniff detected please uninstall :D", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getPackageManager()).deletePackage(capture.packageName);
        // An instance keeps its first answer, so uninstalling the app later changes nothing.
        assertTrue(listed.CheckSniffer(listed.DeniedApks));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without Wi-Fi and with an empty list the answer is false; a connected Wi-Fi alone makes
        // it true.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(new ProxyGo(app, activity).CheckSniffer(new String[0]));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ProxyGo wifi = new ProxyGo(app, activity);
        assertTrue(wifi.CheckSniffer(new String[0]));
    }

    @Test
    public void trafficRatesAreKilobytesPerSecondSinceTheLastRead() {
        ServiceVpn service = Robolectric.buildService(ServiceVpn.class).get();
        // The counters when watchTraffic is made are its starting point.
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setMobileTxBytes(500);
        watchTraffic traffic = new watchTraffic(new NotificationCompat.Builder(service, "SocksIP Channel"),
                NotificationManagerCompat.from(service), service);
        ShadowTrafficStats.setMobileRxBytes(1000 + 2048000);
        ShadowTrafficStats.setMobileTxBytes(500 + 1023);
        // 2 048 000 B / 1024 is 2000 KB; 1023 B rounds down to 0 KB.
        assertEquals("2000 KB/s", traffic.GetDownload());
        assertEquals("0 KB/s", traffic.GetUpload());
        ShadowTrafficStats.setMobileRxBytes(1000 + 2048000 + 10240);
        // Only the 10 240 B since the last read count, which is 10 KB.
        assertEquals("10 KB/s", traffic.GetDownload());
    }
}
