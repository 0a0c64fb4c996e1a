// Stand-in for the Go plug-in's GoSdk: a configured Go SDK; NULL stands for none.
package com.goide.sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GoSdk {
  GoSdk NULL = new GoSdk() {
    @Override
    public @Nullable String getVersion() {
      return null;
    }

    @Override
    public @NotNull GoSdkVersion getMajorVersion() {
      return GoSdkVersion.UNKNOWN;
    }
  };

  @Nullable String getVersion();

  @NotNull GoSdkVersion getMajorVersion();
}
