// Stand-in for the host platform's GotoSymbolModel2: go-to-symbol over the registered symbol contributors.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class GotoSymbolModel2 extends ContributorsBasedGotoByModel {
  public GotoSymbolModel2(@NotNull Project project, @NotNull Disposable parentDisposable) {
    super(project, ExtensionPointName.create("com.intellij.gotoSymbolContributor"));
  }
}
