// Stand-in for the host platform's ImplicitTargetAwareRunProfile: a run profile whose run target follows from its own settings.
package com.intellij.execution.target;

import com.intellij.execution.configurations.RunProfile;
import org.jetbrains.annotations.Nullable;

public interface ImplicitTargetAwareRunProfile extends RunProfile {
  @Nullable TargetEnvironmentType<?> getTargetType();
}
