package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

  /** The declarations a tag's own name resolves to in its scope. */
  public static ResolveResult @NotNull [] resolveTopLevelName(@NotNull XmlTag tag, @NotNull String name) {
    PsiElement resolved = JSStubBasedPsiTreeUtil.resolveLocally(name, tag);
    return resolved != null ? new ResolveResult[]{new JSResolveResult(resolved)} : ResolveResult.EMPTY_ARRAY;
  }

  /** What the qualifier of a member tag name ({@code Foo} of {@code <Foo.Bar>}) stands for, expanded to its meaning. */
  public static @NotNull Collection<PsiElement> expandReferenceElements(@NotNull XmlTag tag, @NotNull JSXNamespaceReference qualifier) {
    List<PsiElement> elements = new ArrayList<>();
    for (ResolveResult result : qualifier.multiResolve(false)) {
      elements.addAll(JSXXmlExtension.expandElements(result.getElement()));
    }
    return elements;
  }

  /** The members named {@code name} of the qualifier's elements: an object literal's properties, a class's members. */
  public static ResolveResult @NotNull [] resolveNestedName(@NotNull XmlTag tag,
                                                            @NotNull String name,
                                                            @NotNull Collection<PsiElement> elements,
                                                            @NotNull JSXNamespaceReference qualifier) {
    List<PsiElement> members = new ArrayList<>();
    for (PsiElement element : elements) {
      // a variable (where a TypeScript file's expansion stops) gives the members of its initializer
      if (element instanceof JSVariable) element = ((JSVariable)element).getInitializer();
      if (element instanceof JSObjectLiteralExpression) {
        PsiElement property = ((JSObjectLiteralExpression)element).findProperty(name);
        if (property != null) members.add(property);
      }
      else if (element instanceof JSClass) {
        members.addAll(((JSClass)element).findMembersByName(name));
      }
    }
    return JSResolveResult.toResolveResults(members);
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
