// Stand-in for the Android plug-in's AndroidFacet: the Android facet of a module and the build model it carries.
package org.jetbrains.android.facet;

import com.android.tools.idea.model.AndroidModel;
import com.intellij.openapi.module.Module;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AndroidFacet {
  private final Module module;
  private final AndroidModel model;

  public AndroidFacet(@NotNull Module module, @Nullable AndroidModel model) {
    this.module = module;
    this.model = model;
  }

  public @NotNull Module getModule() {
    return module;
  }

  public @Nullable AndroidModel getModel() {
    return model;
  }
}
