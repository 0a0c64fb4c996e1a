// Stand-in for the host platform's PackageManagementService: the listener of a package install and its error.
package com.intellij.webcore.packaging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PackageManagementService {
  public interface Listener {
    void operationStarted(@Nullable String packageName);

    void operationFinished(@Nullable String packageName, @Nullable ErrorDescription errorDescription);
  }

  public static class ErrorDescription {
    private final String myMessage;

    public ErrorDescription(@NotNull String message) {
      myMessage = message;
    }

    public @NotNull String getMessage() {
      return myMessage;
    }
  }
}
