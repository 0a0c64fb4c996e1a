/*
 * Maps each restart policy to the exact text compose uses; toString returns that text, so
 * ON_FAILURE prints "on-failure".
 */
package com.intellij.docker.agent.compose.beans;

/**
 * The "restart" value of a service.
 */
public enum RestartPolicy {
  NO("no"), ALWAYS("always"), ON_FAILURE("on-failure"), UNLESS_STOPPED("unless-stopped");

  private final String myValue;

  RestartPolicy(String value) {
    myValue = value;
  }

  public static RestartPolicy noRestart() {
    return NO;
  }

  @Override
  public String toString() {
    return myValue;
  }
}
