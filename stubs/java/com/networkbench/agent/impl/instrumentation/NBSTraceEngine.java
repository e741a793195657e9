package com.networkbench.agent.impl.instrumentation;

/**
 * Stand-in for the networkbench APM agent's tracer; it records nothing.
 */
public class NBSTraceEngine {
    public static void startTracing(String name) {
    }

    public static void startTracingInFragment(String name) {
    }
}
