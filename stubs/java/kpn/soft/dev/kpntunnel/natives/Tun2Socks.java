package kpn.soft.dev.kpntunnel.natives;

import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the native tun2socks bridge, which can't be had here (it drives the packet
 * device): it only keeps whether it runs and with what.
 */
public class Tun2Socks {
    public static boolean running;
    public static ParcelFileDescriptor device;
    public static String socksServer, udpgw, dnsgw;

    public static void Start(ParcelFileDescriptor fd, int mtu, String router, String netmask, String socks,
                             String udpGateway, String dnsGateway, boolean transparentDns) {
        device = fd;
        socksServer = socks;
        udpgw = udpGateway;
        dnsgw = dnsGateway;
        running = true;
    }

    public static void Stop() {
        running = false;
    }
}
