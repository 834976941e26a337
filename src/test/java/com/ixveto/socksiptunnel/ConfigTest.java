package com.ixveto.socksiptunnel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.ixveto.socksiptunnel.utis.nativo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends AppTest {
    ActivitySave save;

    /**
     * Drives ActivitySave through its views and save button, as a user would.
     */
    void export(String filename, boolean hwid, String id, boolean startHwid) {
        save = Robolectric.buildActivity(ActivitySave.class).setup().get();
        ((EditText) save.findViewById(R.id.edtFilename)).setText(filename);
        if (hwid) {
            // performClick, not setChecked, so the box's click handler runs.
            save.findViewById(R.id.chkhwid).performClick();
        }
        ((EditText) save.findViewById(R.id.edthwid)).setText(id);
        ((CheckBox) save.findViewById(R.id.chksesion)).setChecked(startHwid);
        save.findViewById(R.id.btnSave).performClick();
    }

    /**
     * Sets the shared config directly; export and SaveConfig read MainActivity.confg, not the
     * form.
     */
    void form(String payload, String pass, String destine) {
        MainActivity.confg.Host = payload;
        MainActivity.confg.pass = pass;
        MainActivity.confg.Destine = destine;
    }

    void importFile(String name) {
        shadowOf(activity).clickMenuItem(R.id.importar);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter files = chooser.getListView().getAdapter();
        for (int i = 0; i < files.getCount(); i++) {
            // Every entry the chooser lists must be a .csp file, so notes.txt must never appear.
            assertTrue(files.getItem(i).toString().endsWith(".csp"));
            // A name that is not listed clicks nothing.
            if (files.getItem(i).equals(name)) {
                shadowOf(chooser).clickOnItem(i);
            }
        }
    }

    @Test
    public void exportWritesAnEncryptedConfigThatLoadsBack() throws Exception {
        open();
        form("GET / HTTP/1.1", "secret", "1.2.3.4:80");
        export("mine", false, "", false);
        assertEquals("Config saved /sdcard/SocksIP/mine.csp", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
        File file = new File(Configuration.SDcard, "mine.csp");
        // The saved bytes must not hold the password as plain text.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("secret"));
        Configuration loaded = new Configuration(activity);
        // A fresh Configuration proves the values come from the file, not from memory.
        assertTrue(loaded.LoadConfig(file, true));
        assertEquals("secret", loaded.pass);
        assertEquals("1.2.3.4:80", loaded.Destine);
        assertFalse(loaded.Locked);
    }

    @Test
    public void exportRefusesAMissingNameOrHwidAndLocksAHwidBoundConfig() {
        open();
        // An empty name is refused and the screen stays open.
        export("", false, "", false);
        assertEquals("Filename is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
        // Binding to an HWID with an empty id is refused too.
        export("bound", true, "", false);
        assertEquals("Please Set HWID", ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());

        // The id is trimmed, and a bound config with a start session is both STARTHWID and Locked.
        export("bound", true, " device-1 ", true);
        assertTrue(save.isFinishing());
        assertTrue(((CheckBox) save.findViewById(R.id.isLock)).isChecked());
        assertEquals("device-1", MainActivity.confg.HWID);
        assertTrue(MainActivity.confg.STARTHWID && MainActivity.confg.Locked);

        // storage access refused for good is not asked for again, in a loop
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        save = Robolectric.buildActivity(ActivitySave.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(save).getLastRequestedPermission();
        assertNotNull(asked);
        // A denial must not start another request: the last request stays the same object.
        save.onRequestPermissionsResult(25, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(save).getLastRequestedPermission());
    }

    @Test
    public void importListsTheCspFilesAndRestoresAnUnlockedConfig() throws Exception {
        open();
        form("imported payload", "imported", "9.9.9.9:443");
        MainActivity.confg.SaveConfig("shared", false);
        // A file without the .csp ending that the chooser must skip.
        new File(Configuration.SDcard, "notes.txt").createNewFile();
        // Cleared, so the values after import can only come from the file.
        form("", "", "");
        importFile("shared.csp");
        assertEquals("imported", MainActivity.confg.pass);
        // Import also writes the config to shared preferences, then restarts MainActivity.
        assertEquals("9.9.9.9:443", MainActivity.confg.GetInstanceOfSharedpreference().getString("Destine", ""));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importOfALockedConfigKeepsItsPathAndMasksTheForm() {
        open();
        form("hidden payload", "hidden", "9.9.9.9:443");
        MainActivity.confg.BlockPayload = true;
        MainActivity.confg.SaveConfig("locked", true);
        importFile("locked.csp");
        // A locked config is remembered by its path under PATH.
        assertEquals(new File(Configuration.SDcard, "locked.csp").getAbsolutePath(),
                MainActivity.confg.GetInstanceOfSharedpreference().getString("PATH", ""));

        // Reopening shows the locked form: 13 masking stars, payload disabled, real password still
        // in the config.
        close();
        open();
        assertEquals("*************", text(R.id.payload));
        assertEquals("*************", text(R.id.pass));
        assertFalse(activity.findViewById(R.id.payload).isEnabled());
        assertEquals("hidden", MainActivity.confg.pass);
    }

    @Test
    public void loadChecksTheHwidAndTakesAnOpenPayloadFromTheLastSession() {
        // open() is not called here, so the storage directory is made by hand.
        new File(Configuration.SDcard).mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(app);
        config.Host = "file payload";
        config.pass = "file pass";
        config.HWID = "another device";
        config.SaveConfig("bound", true);
        File bound = new File(Configuration.SDcard, "bound.csp");
        // The file's HWID is not this device's and STARTHWID is off, so loading fails.
        assertFalse(new Configuration(app).LoadConfig(bound, true));
        assertEquals("str#0", ShadowToast.getTextOfLatestToast());

        // With STARTHWID on, the same foreign HWID loads and pass becomes this device's id.
        config.STARTHWID = true;
        config.SaveConfig("bound", true);
        Configuration started = new Configuration(app);
        assertTrue(started.LoadConfig(bound, true));
        assertEquals(nativo.getid(app), started.pass);
        assertTrue(started.STARTHWID);

        // With a matching HWID and an open payload, Host comes from the last session saved by
        // saveTMP, pass from the file.
        config.HWID = nativo.getid(app);
        config.STARTHWID = false;
        config.SaveConfig("bound", true);
        Configuration session = new Configuration(app);
        session.Host = "session payload";
        session.saveTMP();
        Configuration open = new Configuration(app);
        assertTrue(open.LoadConfig(bound, true));
        assertEquals("file pass", open.pass);
        assertEquals("session payload", open.Host);

        // BlockPayload makes the file's payload win over the session one.
        config.BlockPayload = true;
        config.SaveConfig("bound", true);
        Configuration blocked = new Configuration(app);
        assertTrue(blocked.LoadConfig(bound, true));
        assertEquals("file payload", blocked.Host);
    }
}
