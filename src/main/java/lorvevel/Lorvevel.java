package lorvevel;

import go.Seq;

public abstract class Lorvevel {
    public static native String checkconn(long mode, String pass, String destine, String host, boolean enableProxy, String proxyServer, boolean startHwid);

    public static native void desconexion();

    public static native String getad(long slot);

    public static native byte[] getkey();

    public static native String getstr(long slot);

    public static native void iniciarserver(long mode, String pass, String destine, String host, boolean enableProxy, String proxyServer, boolean startHwid);

    public static native void setearinstancia(Protector protector);

    public static native void setmy(Sense sense);

    public static native void yup();

    /**
     * Wraps an object that lives on the native side, so Java can call it through Protector.
     */
    private static final class proxyProtector implements Seq.Proxy, Protector {
        private final int refnum;

        @Override // go.Seq.Proxy
        public final int incRefnum() {
            // The native reference count is raised before the refnum is handed back, so the object
            // stays alive while it is in transit.
            Seq.incGoRef(this.refnum, this);
            return this.refnum;
        }

        proxyProtector(int refnum) {
            this.refnum = refnum;
            // Registers the proxy so the native object is kept alive while this proxy is
            // reachable.
            Seq.trackGoRef(refnum, this);
        }

        @Override // lorvevel.Protector
        public native void customLog(String message);
    }

    private static final class proxySense implements Seq.Proxy, Sense {
        private final int refnum;

        @Override // go.Seq.Proxy
        public final int incRefnum() {
            Seq.incGoRef(this.refnum, this);
            return this.refnum;
        }

        proxySense(int refnum) {
            this.refnum = refnum;
            Seq.trackGoRef(refnum, this);
        }

        @Override // lorvevel.Sense
        public native void mandar(String message);
    }

    /**
     * Only static members are used, so no instances are allowed.
     */
    private Lorvevel() {
    }

    /**
     * Empty on purpose: calling it only forces the static initializer to run.
     */
    public static void touch() {
    }

    // Loads the Go runtime before the native bindings are initialised
    static {
        Seq.touch();
        // Must come after Seq.touch, because the native bindings depend on the runtime being
        // loaded.
        _init();
    }

    private static native void _init();
}
