/*
 * Checks the connection on a background thread while a non-cancelable progress dialog is shown.
 * doInBackground builds a ProxyGo, registers it with Lorvevel and stops early if CheckSniffer
 * flags an entry of DeniedApks. Otherwise it passes the MainActivity configuration fields to
 * Lorvevel.checkconn. onPostExecute closes the dialog, then either posts a MessageEvent on the
 * default EventBus or shows a failure toast.
 */
package com.ixveto.socksiptunnel.utis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixveto.socksiptunnel.Configuration;
import com.ixveto.socksiptunnel.MainActivity;
import com.ixveto.socksiptunnel.ServicioVPN.ProxyGo;

import org.greenrobot.eventbus.EventBus;

import lorvevel.Lorvevel;

public class checkConn extends AsyncTask {
    ProgressDialog cargando;
    private String message;
    private boolean error = false;
    private Context ctx;

    public checkConn(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        cargando = new ProgressDialog(ctx);
        cargando.setIndeterminate(true);
        cargando.setCancelable(false);
        cargando.setTitle("Status");
        cargando.setMessage("Connecting...");
        cargando.show();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ProxyGo pg = new ProxyGo(ctx, MainActivity.actividad);
        Lorvevel.setearinstancia(pg);
        Configuration confg = MainActivity.confg;
        if (pg.CheckSniffer(pg.DeniedApks)) {
            error = true;
            return null;
        }

        message = Lorvevel.checkconn(
                confg.mode,
                confg.pass,
                confg.Destine,
                confg.Host,
                confg.EnableProxy,
                confg.ProxyServer, confg.STARTHWID
        );
        // An empty string from checkconn means success, and any other text counts as an error.
        error = !message.equals("");
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        cargando.dismiss();
        if (!error) EventBus.getDefault().post(new MessageEvent("", 0));
        else Toast.makeText(ctx, "Cannot connect to the server...", Toast.LENGTH_LONG).show();
        super.onPostExecute(o);
    }
}
