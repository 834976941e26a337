/*
 * Loads the gojni native library once when the class initializes and declares two native methods
 * that take a Context.
 */
package com.ixveto.socksiptunnel.utis;

import android.content.Context;

public class nativo {
         static {
           System.loadLibrary("gojni");
         }
        public static native String iniciar(Context ctx);

        public static native String getid(Context ctx);
}
