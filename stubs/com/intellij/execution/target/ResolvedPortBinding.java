// Stand-in for the host platform's ResolvedPortBinding: a port binding with both of its ends known.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public final class ResolvedPortBinding {
  private final HostPort myLocalEndpoint;
  private final HostPort myTargetEndpoint;

  public ResolvedPortBinding(@NotNull HostPort localEndpoint, @NotNull HostPort targetEndpoint) {
    myLocalEndpoint = localEndpoint;
    myTargetEndpoint = targetEndpoint;
  }

  public @NotNull HostPort getLocalEndpoint() {
    return myLocalEndpoint;
  }

  public @NotNull HostPort getTargetEndpoint() {
    return myTargetEndpoint;
  }

  // the host's binding is a Kotlin data class: (local, target) destructures it
  public @NotNull HostPort component1() {
    return myLocalEndpoint;
  }

  public @NotNull HostPort component2() {
    return myTargetEndpoint;
  }
}
