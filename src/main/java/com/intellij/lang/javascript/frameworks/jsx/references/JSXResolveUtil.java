package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How JSX tag names resolve: a component's name against the code, any other name as an HTML tag.
 */
public final class JSXResolveUtil {
  private JSXResolveUtil() {
  }

  /**
   * Whether a tag name names a component rather than an HTML tag: a member name ({@code Foo.Bar}) always does; a namespaced
   * name ({@code svg:rect}) and one starting with a lowercase letter ({@code div}) don't.
   */
  public static boolean isComponentName(@Nullable String name) {
    if (name == null || name.isEmpty()) return false;
    if (name.indexOf('.') >= 0) return true;
    if (name.indexOf(':') >= 0) return false;
    char first = name.charAt(0);
    return first < 'a' || first > 'z';
  }

  /**
   * The reference of the literal's first tag name, to its leftmost part for a member name ({@code Foo} in
   * {@code <Foo.Bar>}); null where the tag names no component (an HTML tag, a fragment).
   */
  public static @Nullable PsiPolyVariantReference getTopLevelReference(@NotNull JSXmlLiteralExpression expression) {
    ASTNode first = expression.getNode().findChildByType(JSTokenTypes.XML_TAG_NAME);
    if (first == null) return null;
    StringBuilder name = new StringBuilder();
    for (ASTNode node = first; node != null && (node.getElementType() == JSTokenTypes.XML_TAG_NAME ||
                                                node.getElementType() == JSTokenTypes.XML_NAME); node = node.getTreeNext()) {
      name.append(node.getText());
    }
    if (!isComponentName(name.toString())) return null;
    int dot = name.indexOf(".");
    int start = first.getStartOffset() - expression.getNode().getStartOffset();
    return new TagNameReference(expression, TextRange.from(start, dot >= 0 ? dot : name.length()));
  }

  private static final class TagNameReference extends PsiPolyVariantReferenceBase<JSXmlLiteralExpression> {
    private TagNameReference(@NotNull JSXmlLiteralExpression element, @NotNull TextRange range) {
      super(element, range);
    }

    @Override
    public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
      PsiElement resolved = JSStubBasedPsiTreeUtil.resolveReferenceLocally(this, getCanonicalText());
      return resolved != null ? new ResolveResult[]{new PsiElementResolveResult(resolved)} : ResolveResult.EMPTY_ARRAY;
    }
  }
}
