package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSStubElementTypes;
import org.jetbrains.annotations.NotNull;

/**
 * Parses the tokens of a doc comment (from the JSDoc lexer) into the comment's node. The tag names, types and namepaths
 * stay tokens of that node; its PSI reads the tags from them.
 */
public final class JSDocParsing {
  private JSDocParsing() {
  }

  public static void parseJSDoc(@NotNull PsiBuilder builder) {
    PsiBuilder.Marker comment = builder.mark();
    while (!builder.eof()) {
      builder.advanceLexer();
    }
    comment.done(JSStubElementTypes.DOC_COMMENT);
  }
}
