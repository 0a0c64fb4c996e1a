/*
 * The PSI root of a request file, built from a view provider in the request language and reporting
 * the shared request file type. getRequestBlocks collects only direct children of the block type,
 * so a block nested deeper is not returned.
 */
package com.intellij.httpClient.http.request;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A parsed .http file: its request blocks are its direct children.
 */
public class HttpRequestPsiFile extends PsiFileBase {
  public HttpRequestPsiFile(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, HttpRequestLanguage.INSTANCE);
  }

  @Override
  public @NotNull FileType getFileType() {
    return HttpRequestFileType.INSTANCE;
  }

  public @NotNull List<HttpRequestBlock> getRequestBlocks() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpRequestBlock.class);
  }

  @Override
  public String toString() {
    return "HTTP Request File";
  }
}
