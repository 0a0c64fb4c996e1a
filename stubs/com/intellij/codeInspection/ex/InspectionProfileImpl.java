// Stand-in for the host platform's InspectionProfileImpl: the default profile, each registered local inspection with its enabledByDefault and level.
package com.intellij.codeInspection.ex;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import host.ExtensionDecl;
import host.Registry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public class InspectionProfileImpl {
  public @Nullable ToolsImpl getToolsOrNull(@NotNull String name, @Nullable Project project) {
    Map<String, String> attributes = findInspection(name);
    // A new state is built from the declaration on each call, so the answer is always
    // enabledByDefault; the project and element are ignored. The platform's profile keeps its own
    // per-inspection settings, so changes made there are never seen here.
    return attributes == null ? null : new ToolsImpl("true".equals(attributes.get("enabledByDefault")));
  }

  public @NotNull HighlightDisplayLevel getErrorLevel(@NotNull HighlightDisplayKey key, @Nullable PsiElement element) {
    Map<String, String> attributes = findInspection(key.getID());
    HighlightDisplayLevel level = attributes == null ? null : HighlightDisplayLevel.find(attributes.getOrDefault("level", "WARNING"));
    return level != null ? level : HighlightDisplayLevel.WARNING;
  }

  /** The registered local inspection with the short name, or null. */
  public @Nullable com.intellij.codeInspection.InspectionProfileEntry getUnwrappedTool(@NotNull String shortName, @Nullable PsiElement element) {
    for (com.intellij.codeInspection.LocalInspectionTool tool : com.intellij.openapi.extensions.ExtensionPointName
      .<com.intellij.codeInspection.LocalInspectionTool>create("com.intellij.localInspection").getExtensionList()) {
      if (shortName.equals(tool.getShortName())) return tool;
    }
    return null;
  }

  private static @Nullable Map<String, String> findInspection(@NotNull String shortName) {
    for (ExtensionDecl decl : Registry.extensionDecls("com.intellij.localInspection")) {
      Map<String, String> attributes = decl.getAttributes();
      String className = decl.getClassName();
      String name = attributes.containsKey("shortName") || className == null
                    ? attributes.get("shortName")
                    : className.substring(className.lastIndexOf('.') + 1).replaceFirst("Inspection$", "");
      if (shortName.equals(name)) return attributes;
    }
    return null;
  }
}
