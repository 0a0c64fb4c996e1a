// Stand-in for the host platform's EmbeddedLazyParseableElementType: a chameleon embedded in another language that
// supplies the lexer and builder for the code inside it.
package com.intellij.embedding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EmbeddedLazyParseableElementType {
  @Nullable Lexer createLexer(@NotNull ASTNode chameleon, @NotNull Project project, @NotNull Language parentLanguage);

  @NotNull PsiBuilder getBuilder(@NotNull ASTNode chameleon, @NotNull Project project, @NotNull ParserDefinition parserDefinition,
                                 @NotNull Lexer lexer, @NotNull CharSequence chars);
}
