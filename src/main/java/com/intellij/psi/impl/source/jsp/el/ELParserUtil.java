package com.intellij.psi.impl.source.jsp.el;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.jsp.el.ELExpression;
import com.intellij.psi.jsp.el.ELFunctionCallExpression;
import com.intellij.psi.jsp.el.ELLambdaExpression;
import com.intellij.psi.jsp.el.ELLambdaParameters;
import com.intellij.psi.jsp.el.ELParameterList;
import com.intellij.psi.jsp.el.ELSelectExpression;
import com.intellij.psi.jsp.el.ELSetConstructionExpression;
import com.intellij.psi.jsp.el.ELTokenType;
import com.intellij.psi.jsp.el.ELUnaryExpression;
import com.intellij.psi.jsp.el.ELVariable;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * External rules of the EL grammar and the members of the EL PSI that are computed rather than read from one child.
 * <p>
 * push, pop and peek keep a count of the conditional expressions whose ':' is still to come: while one is pending,
 * "a ? b : c" must not read "b : c" as a namespace prefix of a function call.
 */
public class ELParserUtil extends GeneratedParserUtilBase {
  private static final Key<int[]> PENDING_COLONS = Key.create("EL_PENDING_COLONS");

  private static int[] pending(PsiBuilder b) {
    int[] pending = b.getUserData(PENDING_COLONS);
    if (pending == null) b.putUserData(PENDING_COLONS, pending = new int[1]);
    return pending;
  }

  public static boolean push(PsiBuilder b, int level, int count) {
    pending(b)[0] += count;
    return true;
  }

  public static boolean pop(PsiBuilder b, int level) {
    int[] pending = pending(b);
    if (pending[0] > 0) pending[0]--;
    return true;
  }

  public static boolean peek(PsiBuilder b, int level, int count) {
    return pending(b)[0] >= count;
  }

  @NotNull
  public static String getName(@NotNull ELVariable variable) {
    return variable.getText();
  }

  @NotNull
  public static PsiNamedElement setName(@NotNull ELVariable variable, @NotNull String name) {
    ASTNode identifier = variable.getNode().findChildByType(ELTokenType.JSP_EL_IDENTIFIER);
    if (!(identifier instanceof LeafElement)) throw new IncorrectOperationException("No identifier in " + variable);
    ((LeafElement)identifier).rawReplaceWithText(name);
    return variable;
  }

  /**
   * A lambda parameter, and the uses of it in the lambda's body, are seen only inside that lambda; any other variable
   * is searched for in its whole file.
   */
  @NotNull
  public static SearchScope getUseScope(@NotNull ELVariable variable) {
    for (ELLambdaExpression lambda = PsiTreeUtil.getParentOfType(variable, ELLambdaExpression.class);
         lambda != null;
         lambda = PsiTreeUtil.getParentOfType(lambda, ELLambdaExpression.class)) {
      for (ELVariable parameter : lambda.getVariables()) {
        if (parameter.getName().equals(variable.getName())) return new LocalSearchScope(lambda);
      }
    }
    PsiElement file = variable.getContainingFile();
    return new LocalSearchScope(file != null ? file : variable);
  }

  /**
   * "fn:length(x)" calls "length"; a call without a prefix, "length(x)", calls its only name.
   */
  public static String getFunctionName(@NotNull ELFunctionCallExpression call) {
    ELVariable method = call.getMethod();
    return method != null ? method.getName() : call.getNamespace().getName();
  }

  @Nullable
  public static ELParameterList getParameterList(@NotNull ELFunctionCallExpression call) {
    return PsiTreeUtil.getChildOfType(call, ELParameterList.class);
  }

  /**
   * The field of "a.b" is b; a select whose second part is not a plain name (or is missing) has none.
   */
  @Nullable
  public static ELVariable getField(@NotNull ELSelectExpression select) {
    List<ELExpression> expressions = PsiTreeUtil.getChildrenOfTypeAsList(select, ELExpression.class);
    return expressions.size() > 1 && expressions.get(1) instanceof ELVariable ? (ELVariable)expressions.get(1) : null;
  }

  @Nullable
  public static IElementType getOperationSign(@NotNull ELUnaryExpression expression) {
    ASTNode[] signs = expression.getNode().getChildren(ELTokenType.JSP_EL_UNARY_OPERATIONS);
    return signs.length > 0 ? signs[0].getElementType() : null;
  }

  public static Class getTypeClass(@NotNull ELSetConstructionExpression expression) {
    return Set.class;
  }

  /**
   * The parameters of "(a, b) -> a + b" are a and b; "x -> x * 2" has the one parameter x, the first child.
   */
  @NotNull
  public static List<ELVariable> getVariables(@NotNull ELLambdaExpression lambda) {
    ELLambdaParameters parameters = PsiTreeUtil.getChildOfType(lambda, ELLambdaParameters.class);
    if (parameters != null) return PsiTreeUtil.getChildrenOfTypeAsList(parameters, ELVariable.class);
    ELExpression first = PsiTreeUtil.getChildOfType(lambda, ELExpression.class);
    return first instanceof ELVariable ? Collections.singletonList((ELVariable)first) : Collections.emptyList();
  }
}
