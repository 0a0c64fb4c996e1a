// Stand-in for the host platform's DiffContext: the window a diff is shown in, with user data.
package com.intellij.diff;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.Nullable;

public abstract class DiffContext extends UserDataHolderBase {
  public abstract @Nullable Project getProject();
}
