/*
 * Shows an AlertDialog for the host Activity in one of two ways, chosen by the message set through
 * SetMensaje. A non-empty message is shown with a button that copies it to the clipboard under the
 * label HWID. An empty message instead starts a background thread that fetches a JSON array from
 * an update server and compares its version code with the installed one. When the server version
 * is newer, the thread posts to the UI thread to show a dialog whose button opens the given link.
 * SetMensaje returns this, so it chains straight into MostrarMensaje.
 */
package com.ixveto.socksiptunnel.utis;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;

public class dialogo {
    private AlertDialog.Builder mAlertdialog;
    private Context ctx;
    /**
     * Starts empty, so calling MostrarMensaje without SetMensaje runs the update check.
     */
    private String mensaje = "";
    private Activity actividad;
    private String HWID;


    public dialogo(@NonNull Context ctx,Activity actividad) {
        this.ctx = ctx;
        this.actividad=actividad;
    }

    public dialogo SetMensaje(String mensaje){
        this.mensaje=mensaje;
        return  this;
    }

    public void MostrarMensaje() {
        // The builder is created here and reused later by MostrarDialogo, once the update check
        // finishes.
        mAlertdialog = new AlertDialog.Builder(ctx);
        if (mensaje.equals("")) CheckUpdate();
        else CopyClipBoardMessage(mensaje);
    }

    private void CopyClipBoardMessage(String mensaje) {

        mAlertdialog.setMessage(mensaje);
        mAlertdialog.setPositiveButton("Copy ClipBoard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("HWID", mensaje);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ctx, "HWID Copied",Toast.LENGTH_LONG).show();

            }

        });
        mAlertdialog.show();

    }

    private void CheckUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if the package lookup fails, so any positive server version then counts
                // as newer.
                int versionactual = 0;
                try {
                    versionactual = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    URL url = new URL("https://update-server.example/update?socksip=true");

                    URLConnection connection = url.openConnection();
                    int length=connection.getContentLength();
                    byte[] buffer = new byte[length+100];
                    InputStream reader = connection.getInputStream();

                    String textjson = "";
                    int result;
                    // length is -1 for a chunked answer, so the reads are bounded by the buffer
                    while ((result = reader.read(buffer, 0, buffer.length)) != -1) {
                        // Each chunk is decoded from the whole buffer, then cut to the count just
                        // read. For ASCII text, a 40-byte read keeps the first 40 characters.
                        textjson+= new String(buffer).substring(0, result);
                    }
                    reader.close();
                    // [message, link, versionCode]
                    JSONArray array = new JSONArray(textjson);
                    int nuevaversion = array.getInt(2);
                    String message = array.getString(0);
                    String link = array.getString(1);
                    // A network failure or malformed answer falls into the empty catch below, so
                    // no dialog appears.
                    if (nuevaversion > versionactual)
                        actividad.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted through runOnUiThread because the dialog must be built
                                // and shown on the UI thread.
                                MostrarDialogo(message, link);
                            }
                        });
                } catch (Exception e) {
                }


            }

        }).start();
    }

    private void MostrarDialogo(String message, final String link) {
        mAlertdialog.setMessage(message);
        mAlertdialog.setPositiveButton("Ok,Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                actividad.startActivity(i);
            }
        });
        mAlertdialog.show();
    }
}
