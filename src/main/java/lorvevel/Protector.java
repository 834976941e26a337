package lorvevel;

/**
 * Implementations may be handed to native code through Lorvevel.setearinstancia, which calls back
 * into them.
 */
public interface Protector {
    void customLog(String message);
}
