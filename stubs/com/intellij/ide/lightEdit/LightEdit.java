// Stand-in for the host platform's LightEdit: the light editing mode; the stand-in has no light-edit project.
package com.intellij.ide.lightEdit;

import com.intellij.openapi.project.Project;

public final class LightEdit {
  private LightEdit() {
  }

  public static boolean owns(Project project) {
    return false;
  }
}
