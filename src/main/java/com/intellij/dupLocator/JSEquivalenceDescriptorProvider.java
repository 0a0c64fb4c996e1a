/*
 * Tells the duplicate locator how to compare JavaScript PSI elements. isMyContext accepts any
 * language that is a kind of JavaScript. buildDescriptor maps classes, variables, functions,
 * blocks and parenthesized expressions to equivalence descriptors, and returns null for every
 * other element.
 */
package com.intellij.dupLocator;

import com.intellij.dupLocator.equivalence.EquivalenceDescriptor;
import com.intellij.dupLocator.equivalence.EquivalenceDescriptorBuilder;
import com.intellij.dupLocator.equivalence.EquivalenceDescriptorProvider;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class JSEquivalenceDescriptorProvider extends EquivalenceDescriptorProvider {
  public boolean isMyContext(@NotNull PsiElement context) {
    return context.getLanguage().isKindOf(JavascriptLanguage.INSTANCE);
  }

  public EquivalenceDescriptor buildDescriptor(@NotNull PsiElement element) {
    EquivalenceDescriptorBuilder builder = new EquivalenceDescriptorBuilder();
    if (element instanceof JSClass) {
      final JSClass c = (JSClass)element;
      final JSReferenceList extendsList = c.getExtendsList();
      final JSReferenceList implementsList = c.getImplementsList();

      // Names must match and attribute children are optional. Supertypes, fields and functions
      // compare as unordered sets, so reordering members still matches, and a missing extends or
      // implements list counts as empty.
      return builder.element(c.getNameIdentifier()).childrenOptionally(c.getAttributeList())
        .inAnyOrder(extendsList != null ? extendsList.getExpressions() : PsiElement.EMPTY_ARRAY)
        .inAnyOrder(implementsList != null ? implementsList.getExpressions() : PsiElement.EMPTY_ARRAY)
        .inAnyOrder(c.getFields())
        .inAnyOrder(c.getFunctions());
    }

    // Either side may lack a type element, and the initializer is matched optionally in pattern
    // mode.
    if (element instanceof JSVariable) {
      JSVariable v = (JSVariable)element;
      return builder.element(v.getNameIdentifier()).optionally(v.getTypeElement())
        .optionallyInPattern(v.getInitializer());
    }

    if (element instanceof JSFunction) {
      JSFunction f = (JSFunction)element;
      // The function kind is matched as a constant string, so functions of different kinds never
      // match. Parameters are required children, while the return type and body are optional.
      return builder.constant(f.getKind().toString()).element(f.getNameIdentifier()).childrenOptionally(f.getAttributeList())
        .children(f.getParameterList()).optionally(f.getReturnTypeElement()).optionallyInPattern(f.getBlock());
    }

    if (element instanceof JSBlockStatement) {
      // A function's body is already covered by that function's own descriptor, so no separate
      // descriptor is built for it here.
      if (element.getParent() instanceof JSFunction) {
        return null;
      }

      return builder.codeBlock(((JSBlockStatement)element).getStatementListItems());
    }

    if (element instanceof JSParenthesizedExpression) {
      return builder.element(((JSParenthesizedExpression)element).getInnerExpression());
    }

    return null;
  }
}
