package app.common.bridge;

/**
 * A JsBridge registered under the name it is given.
 */
public class NamedJsBridge extends JsBridge {
    private final String name;

    public NamedJsBridge(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
