package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the .http syntax tree's elements above the tokens.
 */
public class HttpRequestCompositeElementImpl extends ASTWrapperPsiElement implements HttpRequestCompositeElement {
  public HttpRequestCompositeElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /** Opens the element's file in an editor, with the caret at the element. */
  @Override
  public void navigate(boolean requestFocus) {
    VirtualFile file = getContainingFile().getVirtualFile();
    if (file != null) new OpenFileDescriptor(getProject(), file, getTextOffset()).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return getContainingFile().getVirtualFile() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
