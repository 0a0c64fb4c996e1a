// Stand-in for the Ruby plug-in's RubyVersionManagerSdkData: the version manager (rbenv, rvm ...) a Ruby SDK comes from.
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.openapi.projectRoots.Sdk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;

public final class RubyVersionManagerSdkData {
  private final RubyVersionManagerHandlerBase myHandler;

  public RubyVersionManagerSdkData(@NotNull RubyVersionManagerHandlerBase handler) {
    myHandler = handler;
  }

  public static @Nullable RubyVersionManagerSdkData from(@NotNull Sdk sdk) {
    return sdk.getSdkAdditionalData() instanceof RubySdkAdditionalData data ? data.getVersionManagerData() : null;
  }

  public @NotNull RubyVersionManagerHandlerBase getHandler() {
    return myHandler;
  }
}
