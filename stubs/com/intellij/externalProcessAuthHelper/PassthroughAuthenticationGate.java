// Stand-in for the host platform's PassthroughAuthenticationGate: the gate that lets every authentication through.
package com.intellij.externalProcessAuthHelper;

import org.jetbrains.annotations.NotNull;

public final class PassthroughAuthenticationGate {
  private static final PassthroughAuthenticationGate INSTANCE = new PassthroughAuthenticationGate();

  public static @NotNull PassthroughAuthenticationGate getInstance() {
    return INSTANCE;
  }
}
