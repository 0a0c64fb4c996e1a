package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a definition expression node: {@code a.b = v} declares {@code b} in the namespace {@code a}, found by its qualified name.
 */
public interface JSDefinitionExpression extends JSExpression, JSInitializerOwner, JSQualifiedNamedElement, JSElementBase {
  @org.jetbrains.annotations.Nullable JSQualifiedName getNamespace();


  /** The defined name without its qualifier. */
  @Nullable String getName();

  /** The expression that names the definition ({@code a.b}). */
  @Nullable JSExpression getExpression();

  /** The assigned value, read from the stub where the definition has one. */
  @Nullable JSExpression getInitializerOrStub();

  /** The assigned value ({@code v} in {@code a.b = v}); null where there is none. */
  default @Nullable JSExpression getInitializer() {
    PsiElement parent = getParent();
    return parent instanceof JSAssignmentExpression ? ((JSAssignmentExpression)parent).getROperand() : null;
  }

  /** True where a plain assignment ({@code a.b = v}) defines the name; false for a compound one ({@code a.b += v}). */
  default boolean isDeclaration() {
    PsiElement parent = getParent();
    return parent instanceof JSAssignmentExpression && ((JSAssignmentExpression)parent).getOperationSign() == JSTokenTypes.EQ;
  }

  /** Whether the definition happens only under a condition (an if, a conditional, the right side of {@code &&} or {@code ||}). */
  boolean isUnderCondition();

  /** What the definition adds to the indexes (a framework's implicit elements); null where it adds nothing. */
  default @Nullable JSElementIndexingData getIndexingData() {
    return null;
  }

  /** The type of the assigned value; null where it is unknown. */
  @Nullable JSType getJSType();
}
