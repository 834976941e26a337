/*
 * Runs the app's VPN as a foreground service. onStartCommand posts the ongoing notification and
 * starts traffic reporting, then runTunnel builds the interface and starts two worker threads: one
 * for the local server in Lorvevel and one that hands the interface to Tun2Socks. The static
 * RunningService flag is the shared stop signal that the traffic, keep-alive and sniffer loops
 * poll. onDestroy clears it, releases the wake lock and stops the server, then stops Tun2Socks
 * three seconds later. Settings come from MainActivity.confg, which must already be set when a
 * start command arrives.
 */
package com.ixveto.socksiptunnel.ServicioVPN;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import com.ixveto.socksiptunnel.Configuration;
import com.ixveto.socksiptunnel.MainActivity;
import com.ixveto.socksiptunnel.R;
import com.ixveto.socksiptunnel.utis.binario;

import java.io.IOException;
import java.net.Socket;

import kpn.soft.dev.kpntunnel.natives.Tun2Socks;

import lorvevel.Lorvevel;

public class ServiceVpn extends VpnService {
    /**
     * Set true at start and false in onDestroy; the loops here and in watchTraffic exit on their
     * next check once it is false.
     */
    public static boolean RunningService;
    /**
     * One Builder serves the service's whole life: runTunnel adds the address, DNS servers and
     * routes to it, and establish is called on it from a worker thread.
     */
    private VpnService.Builder builder = new Builder();
    private PowerManager.WakeLock wakeLock;
    /**
     * Both notification fields are filled by CreateNotification and handed to watchTraffic;
     * onDestroy's delayed cancel also goes through notificationManager.
     */
    public NotificationManagerCompat notificationManager;
    public NotificationCompat.Builder mBuilder;
    private ParcelFileDescriptor vpnInterface;
    String DEFAULT_CHANNEL_ID = "SocksIP Channel";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before StartTraffic, since the traffic thread's loop would end at once if the flag
        // were still false.
        RunningService=true;
        CreateNotification();
        // Needs mBuilder and notificationManager, which CreateNotification has just filled in;
        // created earlier it would be handed nulls.
        new watchTraffic(mBuilder, notificationManager, this).StartTraffic();
        try {
            // runTunnel only configures the Builder and starts threads, so it returns before the
            // interface or the local server is up.
            runTunnel();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stored for stopVpn, which needs a static handle on the running instance.
        vpn=this;
        setWakelock();
        setKeepAlive();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service on
        // its own.
        return START_NOT_STICKY;
    }

    private void setWakelock() {
        if(MainActivity.confg.EnableWake){
            try {

                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off. onDestroy releases
                // it only if it is still held; one held from an earlier start command is released
                // here, before it is replaced.
                if(wakeLock!=null && wakeLock.isHeld()) wakeLock.release();
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"SocksIP::Tag");
                wakeLock.acquire();
            }catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    private void setKeepAlive(){
        if(MainActivity.confg.EnableKeep){
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // This loop sends one HEAD request about once per second until onDestroy
                    // clears RunningService, closing each socket. Errors are swallowed, so a failed
                    // probe just retries on the next pass.
                    while ( RunningService){

                        try (Socket so = new Socket("www.google.com",80)) {
                            so.getOutputStream().write(("HEAD http://www.google.com HTTP/1.1\r\nHost: wwww.google.com\r\n\r\n").getBytes());
                            so.getOutputStream().flush();
                            so.getInputStream().read();
                            Thread.sleep(1000);
                        }catch (Exception e){

                        }

                    }

                }
            }).start();
        }
    }

    private void runTunnel() throws IOException, InterruptedException {
        builder.setSession("SocksIP").setMtu(1500).addAddress("172.16.0.2", 12).addDnsServer("8.8.8.8");
        builder.addDnsServer("8.8.4.4");

        // Destine is read as host:port, and only destino[0], the text before the first colon, is
        // used, as a single /32 entry.
        String destino[] = MainActivity.confg.Destine.split(":");
        // Route everything through the tunnel except private networks and the destination server
        NetworkSpace vpnnetworkspace = new NetworkSpace();
        vpnnetworkspace.addIP(new CIDRIP("8.8.8.8",32),true);
        vpnnetworkspace.addIP(new CIDRIP("8.8.4.4",32),true);
        vpnnetworkspace.addIP(new CIDRIP("0.0.0.0",0),true);
        vpnnetworkspace.addIP(new CIDRIP("10.0.0.0",8),false);

        vpnnetworkspace.addIP(new CIDRIP(destino[0], 32), false);
        vpnnetworkspace.addIP(new CIDRIP("172.16.0.0",12),false);
        vpnnetworkspace.addIP(new CIDRIP("192.168.0.0",16),false);


        // Each entry from getPositiveIPList becomes a route; one the Builder rejects with
        // IllegalArgumentException is skipped so the rest are still added.
        for (NetworkSpace.ipAddress addr: vpnnetworkspace.getPositiveIPList()){
            try {
                builder.addRoute(addr.getIPv4Address(),addr.networkMask);
            }catch (IllegalArgumentException ie){

            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    final ProxyGo proxyGo = new ProxyGo(  ServiceVpn.this,MainActivity.actividad);
                    // The ProxyGo is passed to setearinstancia before iniciarserver is called on
                    // this same thread.
                    Lorvevel.setearinstancia(proxyGo);
                    final Configuration confg = MainActivity.confg;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while(RunningService)
                            {
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Every 5 seconds, while the service runs, the sniffer check is
                                // re-run against the DeniedApks list.
                                proxyGo.CheckSniffer(proxyGo.DeniedApks);
                            }
                        }
                    }).start();
                    // Called with true here and with false in onDestroy.
                    binario.ServiceGatewayDNS(ServiceVpn.this,   true );

                    Lorvevel.iniciarserver(confg.mode, confg.pass, confg.Destine, confg.Host, confg.EnableProxy, confg.ProxyServer, confg.STARTHWID);
                }catch (Exception e){
                    // Without its local server the tunnel carries nothing: the error is shown and
                    // the tunnel torn down, as stopVpn does.
                    new ProxyGo(ServiceVpn.this, MainActivity.actividad).customLog(String.valueOf(e.getMessage()));
                    onDestroy();
                    stopSelf();
                }


            }


        }).start();




        new Thread(new Runnable() {
            @Override
            public void run() {

                // establish runs on its own thread, in parallel with the server thread above, and
                // its descriptor is kept in vpnInterface.
                vpnInterface=builder.establish();
                try{
                    Tun2Socks.Start(vpnInterface,  1500,"172.16.0.1" , "255.240.0.0", "127.0.0.1:8000","127.0.0.1:7300", "172.16.0.2:8395", true);


                }
                catch (Exception e)
                {

                }


            }
        }).start();


    }




    /**
     * Creates the channel where Android 8.0+ requires one, builds a notification that opens
     * MainActivity, and calls startForeground. It must run before watchTraffic is created, since
     * it fills mBuilder and notificationManager.
     */
    public void CreateNotification()
    {
        Intent resultIntent;
        PendingIntent resultPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Creating a channel whose id already exists only updates its name and description, so
            // repeated start commands keep a single channel.
            NotificationChannel mChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, "SocksIP", importance);

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mChannel.setDescription("Notification Primary for SocksIP");
            mChannel.setLightColor(Color.BLACK);

            NotificationManager notificationManagers = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManagers.createNotificationChannel(mChannel);


        }

        resultIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultPendingIntent = PendingIntent.getActivity(this, 7, resultIntent, 0);

        PackageInfo pInfo = null;
        try {
            pInfo =   getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version code shows as "SocksIP V" plus the number until watchTraffic's first update
        // replaces that text.
        int versionNumber = pInfo.versionCode;

        mBuilder = new NotificationCompat.Builder(this,DEFAULT_CHANNEL_ID)
                .setSmallIcon(R.mipmap.logo)
                .setContentIntent(resultPendingIntent)
                .setContentTitle("SocksIP")
                .setContentText("SocksIP V"+ versionNumber)
                .setWhen(0)
                .setOnlyAlertOnce(true)
                .setPriority(    Notification.PRIORITY_DEFAULT    );

        notificationManager = NotificationManagerCompat.from(this);
        // The same id 777 is used by watchTraffic's updates and by onDestroy's cancel.
        startForeground(777, mBuilder.build());

    }
    /**
     * Set in onStartCommand, so stopVpn needs a service that has received a start command.
     */
    static VpnService vpn;
    /**
     * Tears the tunnel down at once, since the system keeps a VPN service bound while its tunnel is
     * up, and stops the service, so that the system destroys it once unbound instead of keeping it.
     */
    public static void stopVpn(){
        vpn.onDestroy();
        vpn.stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The service is stopped, and so torn down, when the last client unbinds.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Cleared first, so the traffic, keep-alive and sniffer loops stop on their next check.
        RunningService=false;
        stopForeground(true);

        // These steps share one catch, so a throw in any of them skips the ones after it.
        try {
            binario.ServiceGatewayDNS(this,false);
            if(wakeLock!=null)if(wakeLock.isHeld()){
                Log.e("WAKELOCK","is disabled");
                wakeLock.release();
            }
            Lorvevel.desconexion();
        }catch (Exception e){

        }




        // Runs on its own thread so onDestroy returns without waiting. The 3-second delay outlasts
        // the traffic loop's one-second pass, so an update posted after the flag was cleared lands
        // before the cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Tun2Socks.Stop();
                notificationManager.cancel(777);
            }
        }).start();


        super.onDestroy();
    }




    @Override
    public IBinder onBind(Intent intent) {
        // the system's binding, through which it revokes the VPN
        return super.onBind(intent);
    }

}
