/*
 * Holds, process-wide, one WebHandler and the Application, created once through init. init uses
 * double-checked locking, so only the arguments of the first call are kept and later calls return
 * that same instance; getInstance returns null until init has run.
 */
package app.web.handler;

import android.app.Application;

public class WebHandlerRegistry {

    public WebHandler handler;
    public Application application;
    public static WebHandlerRegistry instance;

    public static WebHandlerRegistry init(Application application, WebHandler defaultHandler) {
        if (instance == null) {
            synchronized (WebHandlerRegistry.class) {
                if (instance == null) {
                    instance = new WebHandlerRegistry(application, defaultHandler);
                }
            }
        }
        return instance;
    }

    public static WebHandlerRegistry getInstance() {
        return instance;
    }

    /**
     * Instances built directly with this constructor are not stored as the shared instance.
     */
    public WebHandlerRegistry(Application application, WebHandler handler) {
        this.application = application;
        this.handler = handler;
    }


    public WebHandler getHandler() {
        return handler;
    }
}
