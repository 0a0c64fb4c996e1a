// Stand-in for the host platform's ILazyParseableElementType: an element type whose node keeps its text and parses it
// on first access to its children (a chameleon).
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ILazyParseableElementType extends IElementType implements ILeafElementType, ILazyParseableElementTypeBase {
  public ILazyParseableElementType(@NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public ILazyParseableElementType(@NotNull String debugName, @Nullable Language language, boolean register) {
    super(debugName, language, register);
  }

  /** Parses the chameleon's text; returns the first of the nodes that become its children. */
  @Override
  public @Nullable ASTNode parseContents(@NotNull ASTNode chameleon) {
    return doParseContents(chameleon, chameleon.getPsi());
  }

  protected @Nullable ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    Project project = psi.getProject();
    Language language = getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, null, language, chameleon.getChars());
    return definition.createParser(project).parse(this, builder).getFirstChildNode();
  }

  /** The node for a chameleon of this type with the given text; null leaves it to the plain lazy node. */
  public @Nullable ASTNode createNode(CharSequence text) {
    return null;
  }

  @Override
  public @NotNull ASTNode createLeafNode(@NotNull CharSequence leafText) {
    ASTNode node = createNode(leafText);
    return node != null ? node : new LazyParseableElement(this, leafText);
  }
}
