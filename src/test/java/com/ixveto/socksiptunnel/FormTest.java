package com.ixveto.socksiptunnel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FormTest extends AppTest {

    @Test
    public void formShowsTheSavedConfigSwapsThePayloadByModeAndSavesOnLeaving() {
        // Preloaded before open() so the form shows these values.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("SocksIp", Context.MODE_PRIVATE);
        saved.edit().putString("Host", "simple payload").putString("pass", "secret").putString("Destine", "1.2.3.4:80")
                .putBoolean("EnableProxy", true).putString("ProxyServer", "5.6.7.8:8080")
                .putString("REQUESTHTTP", "request payload").commit();
        open();
        assertEquals("simple payload", text(R.id.payload));
        assertEquals("secret", text(R.id.pass));
        assertEquals("1.2.3.4:80", text(R.id.ipport));
        assertEquals("5.6.7.8:8080", text(R.id.proxyServer));
        CheckBox proxy = activity.findViewById(R.id.enableProxy);
        assertTrue(proxy.isChecked());

        ((EditText) activity.findViewById(R.id.payload)).setText("typed payload");
        ((Spinner) activity.findViewById(R.id.modo)).setSelection(1);
        // The spinner's selection callback is posted, so the looper must run before the payload
        // swaps.
        idle();
        assertEquals("request payload", text(R.id.payload));
        assertEquals("typed payload", MainActivity.confg.SimpleHost);

        proxy.performClick();
        // Two seconds lets the hide animation finish at alpha 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, activity.findViewById(R.id.proxyServer).getAlpha(), 0f);

        // Leaving saves mode 1, the request payload as Host, the typed text as SIMPLEHOST and the
        // proxy turned off.
        close();
        assertEquals(1, saved.getInt("mode", 0));
        assertEquals("request payload", saved.getString("Host", ""));
        assertEquals("typed payload", saved.getString("SIMPLEHOST", ""));
        assertFalse(saved.getBoolean("EnableProxy", true));
    }

    @Test
    public void lockedConfigWithOpenPayloadKeepsOnlyItsPayloadEdits() {
        open();
        // Locked with an open payload: only the payload is kept, in TMP under TMP_HOST; the
        // password edit and Host in the main preferences are not.
        MainActivity.confg.Locked = true;
        MainActivity.confg.BlockPayload = false;
        ((EditText) activity.findViewById(R.id.payload)).setText("my payload");
        ((EditText) activity.findViewById(R.id.pass)).setText("not kept");
        close();
        SharedPreferences tmp = RuntimeEnvironment.getApplication().getSharedPreferences("TMP", Context.MODE_PRIVATE);
        assertEquals("my payload", tmp.getString("TMP_HOST", ""));
        assertEquals("", MainActivity.confg.pass);
        assertFalse(MainActivity.confg.GetInstanceOfSharedpreference().contains("Host"));
    }
}
