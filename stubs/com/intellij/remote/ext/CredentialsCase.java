// Stand-in for the host platform's CredentialsCase: the handling of one kind of a remote SDK's connection credentials.
package com.intellij.remote.ext;

import org.jetbrains.annotations.NotNull;

public interface CredentialsCase<T> {
  /** The kind of credentials the case handles. */
  @NotNull Class<T> getCredentialsClass();

  void process(T credentials);
}
