// Stand-in for the host platform's TrustedProjects: whether the user trusts the code of an open project.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public final class TrustedProjects {
  private static final Key<Boolean> TRUSTED = Key.create("TrustedProjects.trusted");

  private TrustedProjects() {
  }

  /** A project the user opened is trusted until it is marked otherwise. */
  public static boolean isTrusted(@NotNull Project project) {
    return !Boolean.FALSE.equals(project.getUserData(TRUSTED));
  }

  public static void setTrusted(@NotNull Project project, boolean isTrusted) {
    project.putUserData(TRUSTED, isTrusted);
  }
}
