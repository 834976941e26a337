/*
 * Sets up ACRA crash reporting when the process attaches its base context, which is before any
 * activity starts. Reports use JSON and are posted by the HTTP sender that the class annotation
 * declares. ACRA's own log messages go through reporte.
 */
package com.ixveto.socksiptunnel;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.DialogConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;

@AcraCore(buildConfigClass = BuildConfig.class)
@AcraHttpSender(uri = "https://reports.example/debug/debug.php",httpMethod = HttpSender.Method.POST)
public class aplicacion extends  Application {
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        final CoreConfigurationBuilder builder =new CoreConfigurationBuilder(this);
        builder.setBuildConfigClass(BuildConfig.class).setReportFormat(StringFormat.JSON);
        builder.getPluginConfigurationBuilder(DialogConfigurationBuilder.class).setText("Se ha enviado el reporte").setTitle("O un error");
        // The logger is set before init, so messages ACRA writes during init also pass through
        // reporte.
        ACRA.setLog(new reporte());
        ACRA.init(this, builder);
    }
}
