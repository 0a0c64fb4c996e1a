package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNotNullExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the type guards ask of the tree: which elements they narrow, the values assigned, the called function's type.
 */
public final class JSTypeGuardUtil {
  private JSTypeGuardUtil() {
  }

  /**
   * The type or undefined (an optional value's type); null stays null. The union takes the given source, else the type's own.
   */
  public static @Nullable JSType wrapWithUndefined(@Nullable JSType type, @Nullable JSTypeSource source) {
    if (type == null) return null;
    JSTypeSource typeSource = source != null ? source : type.getSource();
    return JSCompositeTypeFactory.createUnionType(typeSource, type, new JSUndefinedType(typeSource));
  }

  /**
   * References, this, super and variables are narrowed by the flow; other elements keep their type.
   */
  public static boolean isAcceptableForTypeGuard(@NotNull PsiElement element) {
    return element instanceof JSReferenceExpression || element instanceof JSThisExpression ||
           element instanceof JSSuperExpression || element instanceof JSVariable && !(element instanceof JSParameter);
  }

  /**
   * For a variable declared with no type: whether it has no initializer (its type evolves with the assignments) and whether
   * its initializer is an empty array literal (an evolving array); null for other elements.
   */
  public static @Nullable Pair<Boolean, Boolean> getAutoTypeStates(@NotNull PsiElement element) {
    if (!(element instanceof JSVariable) || element instanceof JSParameter || PsiTreeUtil.getChildOfType(element, JSTypeDeclaration.class) != null) return null;
    JSExpression initializer = ((JSVariable)element).getInitializer();
    boolean emptyArray = initializer instanceof JSArrayLiteralExpression && ((JSArrayLiteralExpression)initializer).getExpressions().length == 0;
    return Pair.create(initializer == null, emptyArray);
  }

  /**
   * The expression without parentheses and non-null assertions around it: `(x!)` gives x.
   */
  @Contract("null -> null")
  public static @Nullable JSExpression getReferenceCandidate(@Nullable JSExpression expression) {
    JSExpression candidate = JSUtils.unparenthesize(expression);
    while (candidate instanceof TypeScriptNotNullExpression) {
      candidate = JSUtils.unparenthesize(((TypeScriptNotNullExpression)candidate).getExpression());
    }
    return candidate;
  }

  /**
   * The return type of the called function (a type predicate for a type guard call); null where it isn't known.
   */
  public static @Nullable JSType getOperationType(@NotNull JSCallExpression call) {
    JSType functionType = JSTypeUtils.unwrapType(JSResolveUtil.getExpressionJSType(call.getMethodExpression()));
    return functionType instanceof JSFunctionType ? ((JSFunctionType)functionType).getReturnType() : null;
  }

  /**
   * The value given to the element: a variable's initializer, the right side of an assignment.
   */
  public static @Nullable JSExpression getInitializerExpression(@Nullable PsiElement element) {
    if (element instanceof JSVariable) return ((JSVariable)element).getInitializer();
    if (element instanceof JSDefinitionExpression) element = element.getParent();
    if (element instanceof JSAssignmentExpression) return ((JSAssignmentExpression)element).getROperand();
    return null;
  }
}
