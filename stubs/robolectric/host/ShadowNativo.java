package host;

import android.content.Context;
import android.provider.Settings;

import com.ixveto.socksiptunnel.utis.nativo;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library libgojni (nativo), a device library that can't be had here, as
 * a Robolectric shadow: it keeps the context, and the device id is worked out from ANDROID_ID.
 */
@Implements(nativo.class)
public class ShadowNativo {
    private static Context context;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String iniciar(Context ctx) {
        context = ctx;
        return "";
    }

    @Implementation
    protected static String getid(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }
}
