/*
 * Reports mobile-network traffic in the service's foreground notification. After StartTraffic, a
 * thread wakes each second while ServiceVpn.RunningService is true, measures the bytes received
 * and sent since the previous pass, and reposts notification 777 with per-second rates and running
 * totals. GetDownload and GetUpload each move their own baseline and add to their own total. Each
 * call therefore consumes the interval since the previous call, and a call from elsewhere would
 * split the counts.
 */
package com.ixveto.socksiptunnel.ServicioVPN;

import android.net.TrafficStats;
import android.net.VpnService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ixveto.socksiptunnel.R;

public class watchTraffic {
    VpnService servicioVpn;
    private NotificationCompat.Builder mBuilder;
    private NotificationManagerCompat notificationManager;

    /**
     * Baselines are read when the object is created, so the totals count only traffic after that
     * point.
     */
    Long baselineDownload = TrafficStats.getMobileRxBytes();
    Long BytesDescargadosDespues = 0L;
    Long BytesDownloaded = 0L;

    Long baselineUpload = TrafficStats.getMobileTxBytes();
    Long BytesSubidosDespues = 0L;
    Long BytesUploaded = 0L;


    public watchTraffic(NotificationCompat.Builder build, NotificationManagerCompat notiman, VpnService service) {
        this.mBuilder = build;
        this.servicioVpn = service;
        this.notificationManager = notiman;
    }



    public void StartTraffic(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(ServiceVpn.RunningService){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String download = GetDownload();
                    String upload = GetUpload();

                    mBuilder.setSmallIcon(R.mipmap.logo);
                    // The title shows running totals and the text shows the last interval's rates,
                    // so the title's KB, MB or GB figures only ever grow.
                    mBuilder.setContentTitle("SocksIP D: "+ParseUnit(BytesDownloaded)+" U:"+ParseUnit(BytesUploaded));
                    mBuilder.setContentText(download+"↓"+upload+"↑");
                    notificationManager.notify(777, mBuilder.build());

                }
            }
        }).start();
    }

    public String GetDownload(){
        BytesDescargadosDespues = TrafficStats.getMobileRxBytes();
        long ultimoGasto = BytesDescargadosDespues - baselineDownload;
        BytesDownloaded = BytesDownloaded + ultimoGasto;
        // Integer division: 1500 bytes in the interval gives 1 KB/s, and fewer than 1024 bytes
        // shows as 0 KB/s. Because a pass lasts about a second, the KB figure is read as a rate.
        long kb = ultimoGasto/1024;
        // The value read above is the next baseline, so no bytes fall between two intervals.
        baselineDownload = BytesDescargadosDespues;

        // The MB branch is taken only from 1048576 KB, which is 1 GB in one interval; below that
        // even large rates show in KB, e.g. 5000 KB/s.
        if(kb<1048576)
        {
            return String.format( "%d KB/s", kb);

        }else
        {
            long mb = kb/1024;
            return String.format( "%d MB/s", mb);
        }
    }

    public String GetUpload(){
        BytesSubidosDespues = TrafficStats.getMobileTxBytes();
        long ultimoGasto =BytesSubidosDespues -baselineUpload;
        BytesUploaded = BytesUploaded + ultimoGasto;
        // Same steps as GetDownload, using the transmit counter and the upload baseline and total.
        long kb = ultimoGasto/1024;
        baselineUpload = BytesSubidosDespues;

        if(kb<1048576)
        {
            return String.format( "%d KB/s", kb);

        }else
        {
            long mb = kb/1024;
            return String.format( "%d MB/s", mb);
        }
    }

    /**
     * Bytes above 1048576 and below 1073741824 show as whole MB, above 1073741824 as whole GB, and
     * anything else as KB. For example, 3500000 bytes shows 3 MB, while exactly 1048576 falls to
     * the last branch and shows 1024 KB.
     */
    private String ParseUnit(Long Trafico){
        if(Trafico>1048576 && Trafico<1073741824)
        {
            long tm = Trafico/1048576;
            return String.format( "%d MB", tm);
        }else
        {
            if(Trafico>1073741824)
            {
                long tm = Trafico/1073741824;
                return String.format( "%d GB", tm);
            }
            else
            {
                long tm = Trafico/1024;
                return String.format( "%d KB", tm);
            }
        }
    }
}
