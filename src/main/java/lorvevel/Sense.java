package lorvevel;

/**
 * Implementations may be handed to native code through Lorvevel.setmy, which calls back into them.
 */
public interface Sense {
    void mandar(String message);
}
