// Stand-in for the YAML plug-in's YAMLKeyValue: one `key: value` pair of a mapping.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YAMLKeyValue extends org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl implements YAMLPsiElement, com.intellij.psi.PsiNamedElement {
  private final @NotNull String myKeyText;
  private final @Nullable YAMLValue myValue;
  private int myKeyLength = -1;
  /** The key's token (SCALAR_KEY), its own node: under this pair once placed, at the pair's start (so it moves with the pair), over the key's text. */
  private final com.intellij.psi.impl.source.tree.LeafPsiElement myKey =
    new com.intellij.psi.impl.source.tree.LeafPsiElement(org.jetbrains.yaml.YAMLTokenTypes.SCALAR_KEY, "") {
      @Override
      public com.intellij.psi.PsiElement getParent() {
        return myKeyLength < 0 ? null : YAMLKeyValue.this;
      }

      @Override
      public @NotNull com.intellij.openapi.util.TextRange getTextRange() {
        com.intellij.openapi.util.TextRange pairRange = YAMLKeyValue.this.getTextRange();
        return pairRange == null || myKeyLength < 0 ? super.getTextRange() : com.intellij.openapi.util.TextRange.from(pairRange.getStartOffset(), myKeyLength);
      }

      @Override
      public @NotNull CharSequence getChars() {
        com.intellij.psi.PsiFile file = getContainingFile();
        String fileText = file == null ? null : file.getText();
        return fileText == null || myKeyLength < 0 ? myKeyText : getTextRange().substring(fileText);
      }

      @Override
      public int getTextLength() {
        return getChars().length();
      }

      @Override
      public com.intellij.psi.PsiElement getNextSibling() {
        return getParent() == null ? null : myValue;
      }
    };
  private final com.intellij.psi.impl.source.tree.CompositeElement myNode =
    new com.intellij.psi.impl.source.tree.CompositeElement(org.jetbrains.yaml.YAMLElementTypes.KEY_VALUE_PAIR);

  public YAMLKeyValue(@NotNull String keyText, @Nullable YAMLValue value) {
    myKeyText = keyText;
    myValue = value;
    myNode.setPsi(this);
  }

  public @NotNull String getKeyText() {
    return myKeyText;
  }

  /** The key's text; a pair is named by its key. */
  @Override
  public @NotNull String getName() {
    return myKeyText;
  }

  @Override
  public com.intellij.psi.PsiElement setName(@NotNull String name) {
    throw new com.intellij.util.IncorrectOperationException("YAML keys are not renamed here");
  }

  /** The key as an element of its own: a leaf under the pair, at the key's text. */
  public @Nullable com.intellij.psi.PsiElement getKey() {
    return myKey;
  }

  /** Places the key in the tree: under this pair, at the key's range of the file's text. */
  public void setKeyRange(@NotNull com.intellij.openapi.util.TextRange range) {
    myKeyLength = range.getLength();
  }

  @Override
  public com.intellij.psi.PsiElement @NotNull [] getChildren() {
    return myValue == null ? new com.intellij.psi.PsiElement[]{myKey} : new com.intellij.psi.PsiElement[]{myKey, myValue};
  }

  public @Nullable YAMLValue getValue() {
    return myValue;
  }

  /** A scalar's value (without quotes), or the text of any other value. */
  public @NotNull String getValueText() {
    if (myValue instanceof YAMLScalar) return ((YAMLScalar)myValue).getTextValue();
    return myValue == null ? "" : myValue.getText();
  }

  /** The mapping that holds this pair, or null. */
  public @Nullable YAMLMapping getParentMapping() {
    return getParent() instanceof YAMLMapping mapping ? mapping : null;
  }

  /** The references that the registered reference contributors give the pair. */
  @Override
  public com.intellij.psi.PsiReference @NotNull [] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  /** A node that tells the pair's element type (KEY_VALUE_PAIR); the pair's text, range and children are read from the file, not from it. */
  @Override
  public com.intellij.lang.ASTNode getNode() {
    return myNode;
  }
}
