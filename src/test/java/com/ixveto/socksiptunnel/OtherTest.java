package com.ixveto.socksiptunnel;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.ixveto.socksiptunnel.utis.auxiliar;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OtherTest extends AppTest {

    @Test
    public void termsScreenIsTitled() {
        ActivityTosSocksip terms = Robolectric.buildActivity(ActivityTosSocksip.class).setup().get();
        assertEquals("TOS and LICENSE", terms.getSupportActionBar().getTitle());
    }

    @Test
    public void nativeLogLinesAreAppended() {
        EditText log = new EditText(RuntimeEnvironment.getApplication());
        // Each mandar appends its text plus a newline.
        auxiliar lines = new auxiliar(log);
        lines.mandar("connecting");
        lines.mandar("connected");
        assertEquals("connecting\nconnected\n", log.getText().toString());
    }

    @Test
    public void crashReportsAreSentAsJsonToTheReportServer() throws Exception {
        // the app process starts: ACRA is set up before onCreate (a JVM keeps the first test's otherwise)
        ReflectionHelpers.setStaticField(ACRA.class, "errorReporterSingleton", null);
        // Starting the Application must set up ACRA with reporte as its log.
        new aplicacion().attachBaseContext(RuntimeEnvironment.getApplication());
        assertTrue(ACRA.isInitialised());
        assertTrue(ACRA.log instanceof reporte);
        Path reports = Paths.get("stubs/robolectric/host/reports.log");
        // Only bytes after this offset belong to this test's report.
        long before = Files.exists(reports) ? Files.size(reports) : 0;
        // ACRA's start-up check has cleared reports of earlier versions
        assertTrue(await(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("acra.lastVersionNr", 0) == 12));
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("report me"));

        // the system runs ACRA's sender job with what ACRA queued for it
        Object config = ReflectionHelpers.getField(ReflectionHelpers.getField(ACRA.getErrorReporter(), "reportExecutor"), "config");
        Intent work = new Intent().putExtra(SenderService.EXTRA_ACRA_CONFIG, (Serializable) config)
                .putExtra(SenderService.EXTRA_ONLY_SEND_SILENT_REPORTS, true)
                .putExtra(SenderService.EXTRA_APPROVE_REPORTS_FIRST, true);
        SenderService sender = Robolectric.buildService(SenderService.class).create().get();
        // Calls the job's handler directly instead of waiting for the system to schedule it.
        ReflectionHelpers.callInstanceMethod(sender, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, work));

        String sent = new String(Files.readAllBytes(reports)).substring((int) before);
        // The report must reach the server as JSON beginning with REPORT_ID.
        assertTrue(sent.startsWith("{\"REPORT_ID\""));
        assertTrue(sent.contains("report me"));
    }
}
