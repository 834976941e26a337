/*
 * Implements the lorvevel Protector callbacks. customLog shows messages as long toasts, and
 * CheckSniffer reports whether a blocking condition is present. Once a condition is found,
 * isDetectedSniffer stays true, so later checks return true without looking again.
 */
package com.ixveto.socksiptunnel.ServicioVPN;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import lorvevel.Protector;
import lorvevel.Lorvevel;

public class ProxyGo implements Protector{
    Context ctx;
    boolean isDetectedSniffer=false;
    Activity actividad;
    public ProxyGo(Context ctx, Activity actividad){
        this.ctx=ctx;
        this.actividad=actividad;
    }
    @Override
    public void customLog(final  String data){
        // Toasts must be shown on the UI thread, so the message is posted through the activity;
        // this lets customLog be called from any thread.
        actividad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, data, Toast.LENGTH_LONG).show();
            }
        });
    }
    private boolean WifiOn(){
        ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device may report no Wi-Fi network info at all.
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Package names that CheckSniffer looks for when a caller passes this array.
     */
    public String[] DeniedApks = {"jp.co.taosoftware.android.packetcapture","jp.co.taosoftware.android.packetcapturepro","com.minhui.networkcapture","com.minhui.networkcapture.pro","com.evbadroid.wicapdemo","com.evbadroid.wicap","app.greyshirts.sslcapture"};
    /**
     * Returns true if Wi-Fi is connected, or else if any package in Paquetes is installed;
     * packages are only looked up when Wi-Fi is off. The first installed package found triggers
     * Lorvevel.yup() and a toast. getPackageInfo throws for a missing package, and the catch
     * treats that as absent.
     */
    public boolean CheckSniffer(String[] Paquetes) {
        if(isDetectedSniffer) {
            return true;
        }else {
            if(WifiOn()) {
                isDetectedSniffer = true;
                return isDetectedSniffer;
            } else {
                for (String paquete : Paquetes) {
                    try {
                        ctx.getPackageManager().getPackageInfo(paquete, PackageManager.GET_ACTIVITIES);
                        Lorvevel.yup();
                        isDetectedSniffer = true;
                        customLog("Sniff detected please uninstall :D");
                        return isDetectedSniffer;
                    } catch (Exception e) {
                        // package not installed, check the next one
                    }
                }
                return isDetectedSniffer;
            }
        }
    }
}
