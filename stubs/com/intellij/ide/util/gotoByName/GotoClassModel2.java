// Stand-in for the host platform's GotoClassModel2: go-to-class over the registered class contributors.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class GotoClassModel2 extends ContributorsBasedGotoByModel {
  public GotoClassModel2(@NotNull Project project) {
    super(project, ExtensionPointName.create("com.intellij.gotoClassContributor"));
  }
}
