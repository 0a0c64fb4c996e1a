// Stand-in for the version control plug-in's DvcsUtil: helpers of distributed version control systems.
package com.intellij.dvcs;

import com.intellij.dvcs.push.PushSupport;
import com.intellij.openapi.vcs.AbstractVcs;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DvcsUtil {
  private DvcsUtil() {
  }

  /** The registered push support of the version control system (by name); null when none is registered. */
  @SuppressWarnings("rawtypes")
  public static @Nullable PushSupport getPushSupport(@NotNull AbstractVcs vcs) {
    for (PushSupport<?, ?, ?> support : PushSupport.PUSH_SUPPORT_EP.getExtensionList()) {
      if (support.getVcs().getName().equals(vcs.getName())) return support;
    }
    return null;
  }
}
