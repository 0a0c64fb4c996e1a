// Stand-in for the host platform's ChooseByNameViewModel: the project and model a go-to search runs on.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ChooseByNameViewModel {
  Project getProject();

  @NotNull ChooseByNameModel getModel();
}
