/*
 * Supplies JSX namespace information for a PSI context. getDefaultNamespace looks up the
 * "JSXNamespaceValidation" tool in the project's current inspection profile and asks that tool
 * when it implements this interface. Otherwise the JSX implementation for the context computes the
 * info. Either result then passes through orDefault with "React".
 */
package com.intellij.lang.typescript.imports;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.lang.javascript.config.JSXNamespaceInfo;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface JSXNamespaceProvider {
  @NotNull
  JSXNamespaceInfo getNamespace(@NotNull PsiElement context);

  @NotNull
  static JSXNamespaceInfo getDefaultNamespace(@NotNull PsiElement context) {
    InspectionProfileImpl profile = InspectionProjectProfileManager.getInstance(context.getProject()).getCurrentProfile();
    InspectionProfileEntry tool = profile.getUnwrappedTool("JSXNamespaceValidation", context);

    JSXNamespaceInfo info = tool instanceof JSXNamespaceProvider
                            ? ((JSXNamespaceProvider)tool).getNamespace(context)
                            : JSXImplementation.getImplementation(context).calcNamespaceInfo(context);
    return info.orDefault("React");
  }
}
