// Stand-in for the Python plug-in's PyClass: a class definition with its attributes, methods and nested classes.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import java.util.List;

/**
 * Declares only a few of the methods of the Python plug-in's PyClass, so code compiled against
 * this stub can reach none of the others.
 */
public interface PyClass extends PsiNamedElement, PsiNameIdentifierOwner, PyStatementListContainer {
  @NotNull List<PyTargetExpression> getClassAttributes();

  @NotNull List<PyTargetExpression> getInstanceAttributes();

  PyFunction @NotNull [] getMethods();

  PyClass @NotNull [] getNestedClasses();

  @Nullable String getQualifiedName();
  @Nullable PyArgumentList getSuperClassExpressionList();
  @Nullable PyExpression getMetaClassExpression();

  @NotNull List<PyClass> getAncestorClasses(@Nullable TypeEvalContext context);

  @NotNull List<PyClassLikeType> getSuperClassTypes(@NotNull TypeEvalContext context);

  @NotNull List<PyClassLikeType> getAncestorTypes(@NotNull TypeEvalContext context);
}
