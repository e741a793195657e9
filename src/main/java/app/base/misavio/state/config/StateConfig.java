package app.base.misavio.state.config;

import app.misavio.ServerUrls;

/**
 * Where the chapter page asks for the state of a course's knowledge points.
 */
public class StateConfig {

    public static String getUrl() {
        return ServerUrls.MOOC1_API_HOST + "knowledge/state";
    }
}
