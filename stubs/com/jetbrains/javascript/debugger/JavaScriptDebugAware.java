// Stand-in for the JavaScript debugger API's JavaScriptDebugAware: tells the debugger which file types hold debuggable JavaScript.
package com.jetbrains.javascript.debugger;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JavaScriptDebugAware {
  public static final ExtensionPointName<JavaScriptDebugAware> EP_NAME = new ExtensionPointName<>("com.intellij.javascript.debugAware");

  /** The file type whose breakpoints this extension handles; null when it handles none. */
  protected @Nullable FileType getFileType() {
    return null;
  }

  /** True when breakpoints in files of this type can be set only through source maps. */
  public boolean isOnlySourceMappedBreakpoints() {
    return false;
  }

  public static @Nullable JavaScriptDebugAware getBreakpointAware(@NotNull FileType fileType) {
    for (JavaScriptDebugAware debugAware : EP_NAME.getExtensionList()) {
      if (fileType.equals(debugAware.getFileType())) {
        return debugAware;
      }
    }
    return null;
  }

  /** The line breakpoint type of this extension's files, null when they use the JavaScript one. */
  public @Nullable Class<? extends com.intellij.xdebugger.breakpoints.XLineBreakpointType<?>> getBreakpointTypeClass() {
    return null;
  }

  /** The name to show for a function name the VM reports, null to leave it to others. */
  public @Nullable String normalizeMemberName(@NotNull String name) {
    return null;
  }

  /** The element of the source file the source map inspector shows first; null to leave it to others. */
  public @Nullable com.intellij.psi.PsiElement getNavigationElementForSourcemapInspector(@NotNull com.intellij.psi.PsiFile file) {
    return null;
  }

  public boolean canGetEvaluationInfo(@NotNull com.intellij.psi.PsiFile file) {
    return false;
  }

  /** What to evaluate for the element under the mouse; null to leave it to the default lookup. */
  public @Nullable org.jetbrains.concurrency.Promise<com.intellij.xdebugger.evaluation.ExpressionInfo> getEvaluationInfo(
    @NotNull com.intellij.psi.PsiElement element, @NotNull com.intellij.openapi.editor.Document document,
    @NotNull ExpressionInfoFactory expressionInfoFactory) {
    return null;
  }

  /** The variables filter at a position of this extension's files; null to leave it to the default. The name mapper may be null. */
  public @Nullable org.jetbrains.debugger.MemberFilter createMemberFilter(@Nullable Object nameMapper, @NotNull com.intellij.psi.PsiElement element,
                                                                          int end) {
    return null;
  }
}
