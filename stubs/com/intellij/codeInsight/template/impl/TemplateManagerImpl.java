// Stand-in for the host platform's TemplateManagerImpl: the template session of an editor. Templates started here finish at
// once (see TemplateManager), so an editor never has a running one.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TemplateManagerImpl {
  private TemplateManagerImpl() {
  }

  public static @Nullable TemplateState getTemplateState(@NotNull Editor editor) {
    return null;
  }
}
