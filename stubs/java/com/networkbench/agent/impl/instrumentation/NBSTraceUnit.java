package com.networkbench.agent.impl.instrumentation;

/**
 * Stand-in for the networkbench APM agent's trace unit; it holds nothing.
 */
public class NBSTraceUnit {
}
