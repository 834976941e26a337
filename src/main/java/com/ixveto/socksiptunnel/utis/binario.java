package com.ixveto.socksiptunnel.utis;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The executables the app ships in its assets: copied to the files dir at start, and the DNS
 * gateway run as a child process while the tunnel runs.
 */
public class binario {
    private static final String DNS_GATEWAY = "dnsgw";
    private static final String[] EJECUTABLES = {DNS_GATEWAY};
    private static Process gatewayDNS;

    /**
     * Runs on every start and overwrites an earlier copy, so a changed asset always replaces it.
     */
    public static void ExtraerEjecutables(Context ctx) throws IOException {
        for (String name : EJECUTABLES) {
            File destino = new File(ctx.getFilesDir(), name);
            InputStream in = ctx.getAssets().open(name);
            OutputStream out = new FileOutputStream(destino);
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
            out.close();
            in.close();
            // ProcessBuilder can start the copy only with its execute bit set.
            destino.setExecutable(true);
        }
    }

    /**
     * true starts the DNS gateway on port 8395 (the dnsgw address ServiceVpn gives Tun2Socks),
     * false stops it.
     */
    public static synchronized void ServiceGatewayDNS(Context ctx, boolean start) throws IOException {
        // A running gateway is destroyed first, so start never leaves two running and false only
        // stops it.
        if (gatewayDNS != null) {
            gatewayDNS.destroy();
            gatewayDNS = null;
        }
        if (start) {
            // The gateway's error output is merged into its standard output.
            gatewayDNS = new ProcessBuilder(new File(ctx.getFilesDir(), DNS_GATEWAY).getAbsolutePath(), "8395")
                    .redirectErrorStream(true).start();
        }
    }
}
