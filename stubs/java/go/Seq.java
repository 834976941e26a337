package go;

/**
 * Stand-in for gomobile's runtime class go.Seq, which can't be had here: the members that
 * lorvevel.Lorvevel calls, doing nothing (the native library they serve is a Robolectric shadow).
 */
public class Seq {
    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {
    }

    public static void incGoRef(int refnum, Object obj) {
    }

    public static void trackGoRef(int refnum, Object obj) {
    }
}
