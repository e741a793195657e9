/*
 * Supplies JsBridgeProvider objects that keep a fixed name and build a new NamedJsBridge with that
 * name on each createBridge call.
 */
package app.web;

import app.common.bridge.JsBridge;
import app.common.bridge.NamedJsBridge;

/**
 * Factory of JsBridge
 */
public class JsBridgeFactory {

    public static JsBridgeProvider create(String name) {
        return new FixedJsBridge(name);
    }

    public static class FixedJsBridge implements JsBridgeProvider {

        public String name;

        public FixedJsBridge(String name) {
            this.name = name;
        }

        @Override
        public JsBridge createBridge() {
            // A new bridge per call, so each WebViewPreloader that calls this gets its own
            // instance.
            return new NamedJsBridge(name);
        }
    }
}
