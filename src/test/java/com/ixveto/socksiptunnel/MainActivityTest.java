package com.ixveto.socksiptunnel;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixveto.socksiptunnel.ServicioVPN.ServiceVpn;
import com.ixveto.socksiptunnel.fragmentos.Principal;
import com.ixveto.socksiptunnel.utis.nativo;

import java.io.File;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheFormTabAndVersionAndExtractsTheExecutables() {
        open();
        assertEquals("SocksIP Tunnel", activity.getSupportActionBar().getTitle());
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        ViewPager pager = activity.findViewById(R.id.container);
        assertTrue(((SectionsPagerAdapter) pager.getAdapter()).getItem(0) instanceof Principal);
        assertEquals("START TUNNEL", ((TextView) activity.findViewById(R.id.btnst)).getText().toString());
        assertEquals("V12.0", ((TextView) activity.findViewById(R.id.putaversionmierda)).getText().toString());
        // Start copies dnsgw into the files dir with its execute bit.
        assertTrue(new File(activity.getFilesDir(), "dnsgw").canExecute());
    }

    @Test
    public void menuTogglesMirrorAndChangeTheConfig() {
        open();
        // Set before the menu is built, so the checked states come from the config.
        MainActivity.confg.EnableWake = true;
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.wakelock).isChecked());
        assertFalse(menu.findItem(R.id.keep).isChecked());

        // Each selection flips both the config flag and the item's check mark.
        activity.onOptionsItemSelected(menu.findItem(R.id.keep));
        activity.onOptionsItemSelected(menu.findItem(R.id.wakelock));
        assertTrue(MainActivity.confg.EnableKeep && menu.findItem(R.id.keep).isChecked());
        assertFalse(MainActivity.confg.EnableWake || menu.findItem(R.id.wakelock).isChecked());
    }

    @Test
    public void menuRefusesWhileTheTunnelRunsAndExportRefusesALockedConfig() {
        open();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // While the tunnel runs, menu actions are refused with the stopservice toast: keep stays
        // off and nothing is started.
        ServiceVpn.RunningService = true;
        activity.onOptionsItemSelected(menu.findItem(R.id.keep));
        activity.onOptionsItemSelected(menu.findItem(R.id.exportar));
        assertFalse(MainActivity.confg.EnableKeep);
        assertEquals(activity.getString(R.string.stopservice), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ServiceVpn.RunningService = false;
        // A locked config cannot be exported and gets its own refusal toast.
        MainActivity.confg.Locked = true;
        activity.onOptionsItemSelected(menu.findItem(R.id.exportar));
        assertEquals("str#1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        MainActivity.confg.Locked = false;
        activity.onOptionsItemSelected(menu.findItem(R.id.exportar));
        assertEquals(ActivitySave.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hwidDialogCopiesTheDeviceIdToTheClipboard() {
        open();
        shadowOf(activity).clickMenuItem(R.id.hwid);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String id = nativo.getid(activity);
        assertEquals(id, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the button click posted before the clipboard is read.
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void resetClearsTheSavedConfigAndRestarts() {
        open();
        MainActivity.confg.Host = "GET / HTTP/1.1";
        MainActivity.confg.SavePreferences();
        // Reset empties the saved preferences and restarts MainActivity.
        shadowOf(activity).clickMenuItem(R.id.reset);
        assertTrue(MainActivity.confg.GetInstanceOfSharedpreference().getAll().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerLinksOpenTheBrowserAndShareSendsTheShareText() {
        open();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each drawer link must open an http or https address with ACTION_VIEW.
        int[] links = {R.id.WebPage, R.id.share, R.id.channel2, R.id.premium, R.id.fb, R.id.tg, R.id.yt, R.id.fsa, R.id.oftg};
        for (int link : links) {
            nav.getMenu().performIdentifierAction(link, 0);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.getData().getScheme().startsWith("http"));
        }
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share goes through a chooser, so the ACTION_SEND intent sits in EXTRA_INTENT; its text
        // is the shareapp string plus the package name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.shareapp) + "com.ixveto.socksiptunnel", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updateNoticeShowsTheServersMessageAndOpensItsLink() throws InterruptedException {
        open();
        // The notice arrives from a background request, so the looper is run until a dialog shows,
        // for 8 s at most.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version of SocksIP Tunnel is out, with faster connections.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://update-server.example/download", link.getDataString());
    }

    @Test
    public void bannerGoesIntoTheFormAndTheInterstitialIsAskedAtMostOnceADay() throws InterruptedException {
        open();
        LinearLayout ads = activity.findViewById(R.id.adsense);
        assertTrue(await(() -> ads.getChildCount() == 1));
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // One ADMOB log line stands for one interstitial request.
        assertEquals(1, ShadowLog.getLogsForTag("ADMOB").size());

        // The saved date is 3 600 000 ms, one hour, ahead, so a second CargarInterstitial must not
        // ask again and the count stays 1.
        activity.getSharedPreferences("intersitial", Context.MODE_PRIVATE).edit()
                .putLong("date", System.currentTimeMillis() + 3600000).commit();
        new AdsManager(activity, activity).CargarInterstitial();
        assertEquals(1, ShadowLog.getLogsForTag("ADMOB").size());
    }
}
