package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;

/**
 * Stand-in for the networkbench APM agent's JSONArray hook (the agent is not served): the plain
 * toString.
 */
public class NBSJSONArrayInstrumentation {
    public static String toString(JSONArray array) {
        return array.toString();
    }
}
