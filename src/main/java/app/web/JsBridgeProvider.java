/*
 * Interface for objects that build a JsBridge; WebViewPreloader calls it once per instance to
 * register a JavaScript interface.
 */
package app.web;

import app.common.bridge.JsBridge;

public interface JsBridgeProvider {
    JsBridge createBridge();
}
