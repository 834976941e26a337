package host;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import lorvevel.Lorvevel;
import lorvevel.Protector;
import lorvevel.Sense;

/**
 * Stand-in for the native library libgojni (lorvevel), a device library that can't be had here, as
 * a Robolectric shadow of lorvevel.Lorvevel. It checks and holds a plain TCP connection to the
 * server (or the proxy), writing the payload; it has a key of its own for .csp files, and the
 * strings the real library hides are answered by tokens that only name their slot.
 */
@Implements(Lorvevel.class)
public class ShadowLorvevel {
    private static final byte[] KEY = "stand-in csp key".getBytes();
    private static Protector protector;
    private static Sense sense;
    private static Socket connection;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String checkconn(long mode, String pass, String destine, String host, boolean enableProxy,
                                      String proxyServer, boolean startHwid) {
        try {
            connect(destine, enableProxy, proxyServer).close();
            return "";
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    @Implementation
    protected static void iniciarserver(long mode, String pass, String destine, String host, boolean enableProxy,
                                        String proxyServer, boolean startHwid) {
        try {
            Socket socket = connect(destine, enableProxy, proxyServer);
            socket.getOutputStream().write(host.getBytes());
            socket.getOutputStream().flush();
            synchronized (ShadowLorvevel.class) {
                desconexion();
                connection = socket;
            }
        } catch (Exception e) {
            if (protector != null) {
                protector.customLog(String.valueOf(e.getMessage()));
            }
        }
    }

    private static Socket connect(String destine, boolean enableProxy, String proxyServer) throws Exception {
        String[] address = (enableProxy ? proxyServer : destine).split(":");
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 3000);
        return socket;
    }

    @Implementation
    protected static synchronized void desconexion() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            // already closed
        }
        connection = null;
    }

    /** The capture-app alarm: the tunnel connection is dropped. */
    @Implementation
    protected static void yup() {
        desconexion();
    }

    @Implementation
    protected static void setearinstancia(Protector instance) {
        protector = instance;
    }

    @Implementation
    protected static void setmy(Sense instance) {
        sense = instance;
    }

    @Implementation
    protected static byte[] getkey() {
        return KEY.clone();
    }

    @Implementation
    protected static String getstr(long slot) {
        return "str#" + slot;
    }

    @Implementation
    protected static String getad(long slot) {
        return "ad#" + slot;
    }
}
