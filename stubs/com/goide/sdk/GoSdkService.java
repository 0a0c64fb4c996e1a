// Stand-in for the Go plug-in's GoSdkService: the Go SDK of a module or project; no Go SDK is configured in the stand-in host.
package com.goide.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoSdkService {
  public static @NotNull GoSdkService getInstance(@NotNull Project project) {
    return new GoSdkService();
  }

  public @NotNull GoSdk getSdk(@Nullable Module module) {
    return GoSdk.NULL;
  }
}
