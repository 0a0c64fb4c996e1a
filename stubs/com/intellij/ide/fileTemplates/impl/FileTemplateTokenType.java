// Stand-in for the host platform's FileTemplateTokenType: the token types of the file-template lexer.
package com.intellij.ide.fileTemplates.impl;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public class FileTemplateTokenType extends IElementType {
  public static final IElementType TEXT = new FileTemplateTokenType("TEXT");

  private FileTemplateTokenType(String debugName) {
    super(debugName, Language.ANY);
  }
}
