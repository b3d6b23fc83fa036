package loading;

/**
 * Receives the timed metadata of the media that a caller passes to the player.
 */
public interface LoaderFactory extends z1.d_2 {
}
