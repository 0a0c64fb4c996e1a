// Stand-in for the YAML plug-in's YAMLKeyValue: one `key: value` pair of a mapping.
package org.jetbrains.yaml.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class YAMLKeyValue extends org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl implements YAMLPsiElement, com.intellij.psi.PsiNamedElement {
  private final @NotNull String myKeyText;
  private final @Nullable YAMLValue myValue;
  private final org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl myKey = new org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl() {
    /** A token node of the key's type (SCALAR_KEY) over the key's text; the key's range and parent are read from the file, not from it. */
    @Override
    public com.intellij.lang.ASTNode getNode() {
      return myKeyNode;
    }
  };
  private final com.intellij.psi.impl.source.tree.LeafElement myKeyNode =
    new com.intellij.psi.impl.source.tree.LeafElement(org.jetbrains.yaml.YAMLTokenTypes.SCALAR_KEY, "") {
      @Override
      public com.intellij.psi.PsiElement getPsi() {
        return myKey;
      }

      @Override
      public @NotNull CharSequence getChars() {
        String text = myKey.getText();
        return text == null ? myKeyText : text;
      }

      @Override
      public int getTextLength() {
        return getChars().length();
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
    myKey.setParentAndRange(this, range);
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
