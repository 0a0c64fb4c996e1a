// Stand-in for the host platform's TemplateContextType: a place where live templates apply, registered as a liveTemplateContext
// extension whose baseContextId names the context it narrows.
package com.intellij.codeInsight.template;

import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TemplateContextType {
  private static final String EP_NAME = "com.intellij.liveTemplateContext";

  private final String myPresentableName;

  protected TemplateContextType(@NotNull String presentableName) {
    myPresentableName = presentableName;
  }

  public @NotNull String getPresentableName() {
    return myPresentableName;
  }

  public abstract boolean isInContext(@NotNull TemplateActionContext templateActionContext);

  /** The context named by this context's baseContextId in the descriptor, if any. */
  public @Nullable TemplateContextType getBaseContextType() {
    String baseId = null;
    for (ExtensionDecl decl : Registry.extensionDecls(EP_NAME)) {
      if (Registry.extensionInstance(decl) == this) baseId = decl.getAttributes().get("baseContextId");
    }
    if (baseId == null) return null;
    for (ExtensionDecl decl : Registry.extensionDecls(EP_NAME)) {
      if (baseId.equals(decl.getAttributes().get("contextId"))) return (TemplateContextType)Registry.extensionInstance(decl);
    }
    return null;
  }
}
