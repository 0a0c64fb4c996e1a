/*
 * Describes how JavaScript file references are resolved: which extensions may be omitted, the
 * weight and completion filter for the references, and which directory search processor and
 * resolve roots to use. Every member except the extension list has a default, so an implementer
 * need only supply the extensions.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.lang.javascript.config.JSImportResolveContext;
import com.intellij.lang.javascript.frameworks.modules.JSDirectorySearchProcessor;
import com.intellij.lang.javascript.modules.JSFileResolveRootsProvider;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiFileSystemItem;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Experimental
public interface JSFileReferenceContext extends JSImportResolveContext, JSFileResolveRootsProvider {

  @NotNull
  String @NotNull [] getImplicitExtensions();

  default int getReferencesWeight() {
    return JSModuleBaseReference.ModuleTypes.DEFAULT.weight();
  }

  default @NotNull Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return Conditions.alwaysTrue();
  }

  @Override
  default @NotNull JSDirectorySearchProcessor getNodeModuleSearchProcessor() {
    return NodeModuleDirectorySearchProcessor.PROCESSOR;
  }

  @Override
  default @NotNull JSFileResolveRootsProvider getRootsProvider() {
    // The context serves as its own roots provider, since it also implements that interface.
    return this;
  }

  default boolean isSoft() {
    return false;
  }
}
