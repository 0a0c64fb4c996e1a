// Stand-in for the Ruby plug-in's SDK data: what a Ruby SDK keeps beside its home (its RbConfig, its version manager).
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.projectRoots.SdkAdditionalData;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;

public final class RubySdkAdditionalData implements SdkAdditionalData {
  private final RbConfig myRbConfig;
  private final RubyVersionManagerSdkData myVersionManagerData;

  public RubySdkAdditionalData(@Nullable RbConfig rbConfig, @Nullable RubyVersionManagerSdkData versionManagerData) {
    myRbConfig = rbConfig;
    myVersionManagerData = versionManagerData;
  }

  public @Nullable RbConfig getRbConfig() {
    return myRbConfig;
  }

  public @Nullable RubyVersionManagerSdkData getVersionManagerData() {
    return myVersionManagerData;
  }
}
