package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the networkbench APM agent's marker annotation (the agent is not served); it does
 * nothing.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NBSInstrumented {
}
