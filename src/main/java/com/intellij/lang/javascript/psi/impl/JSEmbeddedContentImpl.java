package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub;
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a block of JavaScript embedded in another language's file (a script tag, an attribute value).
 */
public class JSEmbeddedContentImpl extends JSStubElementImpl<JSEmbeddedContentStub> implements JSEmbeddedContent {
  public JSEmbeddedContentImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSEmbeddedContentImpl(@NotNull JSEmbeddedContentStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /**
   * The dialect an embedded block of [type] is parsed in: the dialect its element type was made for, else the
   * configured level of the host file (of its original, for copies), else of the project.
   */
  public static @NotNull JSLanguageDialect getLanguageForParser(@NotNull IElementType type, @Nullable PsiFile file, @NotNull Project project) {
    JSLanguageDialect forced = type instanceof JSEmbeddedContentElementType ? ((JSEmbeddedContentElementType)type).getForcedLanguage() : null;
    if (forced != null) return forced;
    if (type.getLanguage() instanceof JSLanguageDialect && type.getLanguage() != JavascriptLanguage.INSTANCE) {
      return (JSLanguageDialect)type.getLanguage();
    }
    VirtualFile virtualFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    return DialectDetector.getConfiguredJSVersion(virtualFile, project);
  }
}
