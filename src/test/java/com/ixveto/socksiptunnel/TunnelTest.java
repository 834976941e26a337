package com.ixveto.socksiptunnel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.IBinder;
import android.os.Parcel;
import android.support.design.R.id;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveto.socksiptunnel.ServicioVPN.ServiceVpn;
import com.ixveto.socksiptunnel.fragmentos.Principal;
import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import kpn.soft.dev.kpntunnel.natives.Tun2Socks;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TunnelTest extends AppTest {
    ServerSocket server;
    Button button;

    /**
     * Opens the activity, fills the form and keeps the start button. Call it before start() or any
     * click, since button is only set here.
     */
    void fill(String payload, String pass, String destine) {
        open();
        ((EditText) activity.findViewById(R.id.payload)).setText(payload);
        ((EditText) activity.findViewById(R.id.pass)).setText(pass);
        ((EditText) activity.findViewById(R.id.ipport)).setText(destine);
        button = activity.findViewById(R.id.btnst);
    }

    /** Clicks start and runs what the system would: the VPN permission, then the service the app starts. */
    ServiceVpn start() throws InterruptedException {
        button.performClick();
        // The VPN permission arrives as an activity started for a result. The test answers it
        // itself with RESULT_OK below.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VpnService.prepare(activity).getAction(), permission.getAction());
        shadowOf(activity).receiveResult(permission, android.app.Activity.RESULT_OK, null);
        assertTrue(await(() -> shadowOf(activity).peekNextStartedService() != null));
        Intent intent = shadowOf(activity).getNextStartedService();
        // Robolectric does not run a service the app starts. It is built from the app's own intent
        // and onStartCommand is called by hand with flags 0 and start id 1.
        ServiceVpn service = Robolectric.buildService(ServiceVpn.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /**
     * A live child process whose command line holds "dnsgw 8395". commandLine can be empty, hence
     * the "" default.
     */
    static boolean dnsGatewayRuns() {
        return ProcessHandle.current().children()
                .anyMatch(p -> p.isAlive() && p.info().commandLine().orElse("").contains("dnsgw 8395"));
    }

    /**
     * The cast works only on a Unix JVM. Elsewhere it throws ClassCastException.
     */
    static long openFiles() {
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    /**
     * Depth-first search of the view tree for the snackbar's text view. A later match replaces an
     * earlier one, and null means no snackbar.
     */
    static String snackbar(View view) {
        if (view.getId() == id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        String text = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = snackbar(((ViewGroup) view).getChildAt(i));
                text = found != null ? found : text;
            }
        }
        return text;
    }

    /**
     * Only some tests open a server, so it may still be null here.
     */
    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void startShowsTrafficAndStopTearsTheTunnelDown() throws Exception {
        // Port 0 lets the system pick a free port.
        server = new ServerSocket(0);
        fill("CONNECT [host_port] HTTP/1.1[crlf][crlf]", "secret", "127.0.0.1:" + server.getLocalPort());
        // Both flags are set before start so the wake lock and the keep-alive checks below apply.
        MainActivity.confg.EnableWake = true;
        MainActivity.confg.EnableKeep = true;
        ServiceVpn service = start();
        // The first connection is the check before the start, closed at once. The second is the
        // tunnel, which carries the payload.
        server.accept().close();
        Socket tunnel = server.accept();
        byte[] payload = new byte[64];
        // One read of up to 64 bytes holds the whole 40-byte payload, and its placeholders arrive
        // unexpanded.
        int read = tunnel.getInputStream().read(payload);
        assertEquals("CONNECT [host_port] HTTP/1.1[crlf][crlf]", new String(payload, 0, read));

        assertEquals("127.0.0.1:" + server.getLocalPort(), MainActivity.confg.Destine);
        // Private fields read by reflection: the service's "builder" and the Builder's "mRoutes".
        // Renaming either breaks this test.
        List<RouteInfo> routes = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "builder"), "mRoutes");
        assertFalse(routes.isEmpty());
        for (RouteInfo route : routes) {
            assertFalse(route.getDestination().contains(InetAddress.getByName("127.0.0.1")));
        }
        assertEquals("STOP TUNNEL", button.getText().toString());
        assertFalse(activity.findViewById(R.id.ipport).isEnabled());
        assertTrue(await(() -> Tun2Socks.running));
        // Same port 8395 as the gateway process found by dnsGatewayRuns.
        assertEquals("172.16.0.2:8395", Tun2Socks.dnsgw);
        assertTrue(dnsGatewayRuns());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the keep-alive's probes, one a second, leave no socket open
        long open = openFiles();
        idle(4000);
        // The bound allows at most one more open descriptor after about four probes.
        assertTrue(openFiles() - open < 2);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2,048,000 bytes is 2000 KiB, about 1.95 MiB. The expected title reads 1 MB.
        ShadowTrafficStats.setMobileRxBytes(2048000);
        assertTrue(await(() -> String.valueOf(shadowOf(notifications).getNotification(777).extras
                .getCharSequence(Notification.EXTRA_TITLE)).equals("SocksIP D: 1 MB U:0 KB")));
        assertTrue(String.valueOf(shadowOf(notifications).getNotification(777).extras
                .getCharSequence(Notification.EXTRA_TEXT)).endsWith("KB/s↓0 KB/s↑"));

        button.performClick();
        // The service has already stopped itself by the time the button reads STOPING. Read gives
        // -1 because the tunnel socket was closed from the other end.
        assertEquals("STOPING", button.getText().toString());
        assertFalse(ServiceVpn.RunningService);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(-1, tunnel.getInputStream().read());
        // The button only turns back once Tun2Socks has stopped, so this is awaited.
        assertTrue(await(() -> !Tun2Socks.running && "START TUNNEL".equals(button.getText().toString())));
        assertTrue(await(() -> shadowOf(notifications).getNotification(777) == null));
        assertFalse(dnsGatewayRuns());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(activity.findViewById(R.id.ipport).isEnabled());
    }

    @Test
    public void failedConnectionCheckShowsAToast() throws Exception {
        server = new ServerSocket(0);
        fill("GET / HTTP/1.1", "secret", "127.0.0.1:" + server.getLocalPort());
        // Closing the server before the click makes the connection check's connect fail.
        server.close();
        // A null prepare result means the VPN is already allowed, so no permission activity is
        // started.
        ShadowVpnService.setPrepareResult(null);
        button.performClick();
        assertTrue(await(() -> "Cannot connect to the server...".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ServiceVpn.RunningService);
        assertEquals("START TUNNEL", button.getText().toString());
    }

    @Test
    public void formErrorsShowTheirSnackbar() throws Exception {
        fill("GET / HTTP/1.1", "", "127.0.0.1:8080");
        // Columns: payload, pass, server, proxy server, expected snackbar text. The proxy box is
        // ticked only for cases 1 and 3.
        String[][] cases = {
                {"GET / HTTP/1.1", "", "127.0.0.1:8080", "", "Required Host,pass and server"},
                {"GET / HTTP/1.1", "secret", "127.0.0.1:8080", "", "If proxy enabled, please set host the proxy server"},
                {"GET / HTTP/1.1", "secret", "127.0.0.1", "", "IP server is invalid"},
                {"GET / HTTP/1.1", "secret", "127.0.0.1:8080", "10.0.0.1", "Verify your server Format or valid hostname PROXY"},
        };
        for (int i = 0; i < cases.length; i++) {
            String[] form = cases[i];
            ((EditText) activity.findViewById(R.id.pass)).setText(form[1]);
            ((EditText) activity.findViewById(R.id.ipport)).setText(form[2]);
            ((CheckBox) activity.findViewById(R.id.enableProxy)).setChecked(i == 1 || i == 3);
            ((EditText) activity.findViewById(R.id.proxyServer)).setText(form[3]);
            button.performClick();
            // form[4] as the message names the case that failed.
            assertTrue(form[4], await(() -> form[4].equals(snackbar(activity.getWindow().getDecorView()))));
        }
        // No form error may reach the VPN permission request.
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult() == null);

        // an error that arrives once the form has been left is dropped
        ((EditText) activity.findViewById(R.id.pass)).setText("");
        button.performClick();
        close();
        // No assertion here: the test fails only if the late error throws after close().
        idle(500);
    }

    @Test
    public void captureAppBlocksTheStart() throws Exception {
        fill("GET / HTTP/1.1", "secret", "127.0.0.1:8080");
        // The capture package is installed before the click, so the start is blocked.
        shadowOf(activity.getPackageManager()).installPackage(capture());
        ShadowVpnService.setPrepareResult(null);
        button.performClick();
        // The sniff toast comes first. The latest toast is the failed connection check.
        assertTrue(await(() -> "Cannot connect to the server...".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowToast.showedToast("Sniff detected please uninstall :D"));
        assertFalse(ServiceVpn.RunningService);
    }

    @Test
    public void captureAppIsRecheckedWhileTheTunnelRuns() throws Exception {
        server = new ServerSocket(0);
        fill("GET / HTTP/1.1", "secret", "127.0.0.1:" + server.getLocalPort());
        ServiceVpn service = start();
        server.accept().close();
        Socket tunnel = server.accept();
        shadowOf(activity.getPackageManager()).installPackage(capture());
        // Without a timeout, a recheck that never drops the connection would hang this read
        // instead of failing.
        tunnel.setSoTimeout(8000);
        InputStream in = tunnel.getInputStream();
        // The payload is read first, so the -1 below can only come from the dropped connection.
        in.read(new byte[64]);
        assertEquals(-1, in.read());
        assertTrue(await(() -> ShadowToast.showedToast("Sniff detected please uninstall :D")));

        // the user stops the tunnel and leaves before the button turns back
        button.performClick();
        close();
        // Waiting for Principal.paroTotal to clear before checking that the service stopped
        // itself.
        assertTrue(await(() -> !Principal.paroTotal));
        idle(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceStopsWhenItsLocalServerFailsOrTheSystemRevokesIt() throws Exception {
        server = new ServerSocket(0);
        fill("GET / HTTP/1.1", "secret", "127.0.0.1:" + server.getLocalPort());
        // Without the dnsgw file the gateway cannot start. The toast names it and the service
        // stops itself.
        new File(activity.getFilesDir(), "dnsgw").delete();
        ServiceVpn failed = start();
        assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("dnsgw")));
        assertFalse(ServiceVpn.RunningService);
        assertTrue(shadowOf(failed).isStoppedBySelf());

        // No start intent here. Binding with SERVICE_INTERFACE gives the binder the system uses,
        // and VpnService treats LAST_CALL_TRANSACTION on it as a revoke.
        ServiceVpn revoked = Robolectric.buildService(ServiceVpn.class).create().get();
        IBinder system = revoked.onBind(new Intent(VpnService.SERVICE_INTERFACE));
        system.transact(IBinder.LAST_CALL_TRANSACTION, Parcel.obtain(), null, 0);
        assertTrue(shadowOf(revoked).isStoppedBySelf());
    }

    /**
     * A package with only its name set, installed to set off the app's capture-app check.
     */
    static PackageInfo capture() {
        PackageInfo capture = new PackageInfo();
        capture.packageName = "com.minhui.networkcapture";
        return capture;
    }
}
