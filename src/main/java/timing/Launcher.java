package timing;

/**
 * Something that can be started with no arguments.
 */
public interface Launcher {

    void launch();
}
