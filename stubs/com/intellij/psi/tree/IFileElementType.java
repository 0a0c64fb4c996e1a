// Stand-in for the host platform's IFileElementType: the type of a file's root node; parse() runs the language's parser.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IFileElementType extends IElementType {
  public IFileElementType(@Nullable Language language) {
    super("FILE", language);
  }

  public IFileElementType(@NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public IFileElementType(@NotNull String debugName, @Nullable Language language, boolean register) {
    super(debugName, language, register);
  }

  /** Parses the text of [chameleon] with the language's parser definition; returns the root's first child. */
  public @Nullable ASTNode parseContents(@NotNull ASTNode chameleon) {
    Language language = getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) return null;
    Project project = chameleon.getPsi() == null ? null : chameleon.getPsi().getProject();
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, null, language, chameleon.getChars());
    return definition.createParser(project).parse(this, builder).getFirstChildNode();
  }
}
