package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolve helpers shared by the JavaScript and TypeScript support.
 */
public final class JSResolveUtil {
  /** Whether the reference names a type where only a type may stand: inside a written type. */
  public static boolean isExprInStrictTypeContext(@NotNull JSReferenceExpression expression) {
    return PsiTreeUtil.getParentOfType(expression, JSTypeDeclaration.class) != null;
  }


  /** Whether the reference's resolve results are all valid ones, none a loose match by name alone. */
  public static boolean isResolveStrict(@NotNull PsiElement reference, com.intellij.psi.ResolveResult @NotNull [] results) {
    for (com.intellij.psi.ResolveResult result : results) {
      if (!result.isValidResult()) return false;
    }
    return true;
  }

  private static final Pattern QUALIFIED_NAME = Pattern.compile("[\\w$]+(?:\\.[\\w$]+)+");

  private JSResolveUtil() {
  }

  /**
   * The class the element is written in, or the element itself where it is a class; null outside any class.
   */
  public static @Nullable JSClass getClassOfContext(@Nullable PsiElement context) {
    return PsiTreeUtil.getParentOfType(context, JSClass.class, false);
  }

  /**
   * The class a private name ({@code #x}) is declared in: the nearest enclosing class with a private member of that name;
   * null where none has one.
   */
  public static @Nullable JSClass getClassOfContextForPrivateMemberReference(@NotNull JSReferenceExpression reference) {
    String name = reference.getReferenceName();
    if (name == null) return null;
    for (JSClass jsClass = getClassOfContext(reference); jsClass != null; jsClass = getClassOfContext(jsClass.getParent())) {
      if (!jsClass.findPrivateMembersByName(name).isEmpty()) return jsClass;
    }
    return null;
  }

  /**
   * The class, package statement or file that declares the element: the nearest of these above it; null outside a file.
   */
  public static @Nullable PsiElement findParent(@NotNull PsiElement element) {
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSClass || parent instanceof JSPackageStatement || parent instanceof PsiFile) return parent;
    }
    return null;
  }

  /**
   * The type text with qualified names cut to their last part ("a.b.C" gives "C"). Only the leading name is cut, unless
   * processGenerics is set: then every qualified name, also the type arguments ("a.B&lt;c.D&gt;" gives "B&lt;D&gt;").
   */
  public static @NotNull String getShortTypeName(@NotNull String typeText, boolean processGenerics) {
    Matcher matcher = QUALIFIED_NAME.matcher(typeText);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      if (!processGenerics && matcher.start() > 0) break;
      String name = matcher.group();
      matcher.appendReplacement(result, Matcher.quoteReplacement(name.substring(name.lastIndexOf('.') + 1)));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  /**
   * The scope JavaScript symbols are looked for in project-wide: the project with its libraries.
   */
  public static @NotNull GlobalSearchScope getJavaScriptSymbolsResolveScope(@NotNull Project project) {
    return GlobalSearchScope.allScope(project);
  }

  /**
   * The scope that references from the element resolve in: its module with dependencies and libraries.
   */
  public static @NotNull GlobalSearchScope getResolveScope(@NotNull PsiElement element) {
    return GlobalSearchScope.allScope(element.getProject());
  }


  /** Whether the file (or the file it was copied from) is one of the bundled predefined library files. */
  public static boolean isFromPredefinedFile(@NotNull PsiFile file) {
    return JSCorePredefinedLibrariesProvider.isCoreLibraryFile(file.getOriginalFile().getVirtualFile());
  }

  /** The elements of the valid results, in order. */
  public static @NotNull List<PsiElement> getValidResults(ResolveResult @NotNull [] results) {
    List<PsiElement> elements = new ArrayList<>();
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (result.isValidResult() && element != null) elements.add(element);
    }
    return elements;
  }

  /**
   * The element a file is embedded in or injected into (the host of an injected fragment, the tag of an embedded
   * script), or null for a file of its own.
   */
  public static @Nullable PsiElement getContext(@NotNull PsiFile file) {
    return file.getContext();
  }

  /**
   * The elements a module file exports, in order: the values of its export assignments ({@code module.exports = x},
   * {@code export = x}, {@code export default x}) and its declarations marked {@code export}.
   */
  public static @NotNull Collection<PsiElement> getExportedElements(@NotNull JSFile file) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ExportDefaultAssignment) {
        JSExpression expression = ((ES6ExportDefaultAssignment)child).getExpression();
        if (expression != null) result.add(expression);
      }
      else if (child instanceof JSExportAssignment) {
        PsiElement element = ((JSExportAssignment)child).getStubSafeElement();
        if (element != null) result.add(element);
      }
      else if (child instanceof JSVarStatement && isExported(child)) {
        for (JSVariable variable : PsiTreeUtil.getChildrenOfTypeAsList(child, JSVariable.class)) result.add(variable);
      }
      else if (child instanceof JSAttributeListOwner && isExported(child)) {
        result.add(child);
      }
    }
    return result;
  }

  private static boolean isExported(@NotNull PsiElement declaration) {
    JSAttributeList attributeList = PsiTreeUtil.getChildOfType(declaration, JSAttributeList.class);
    if (attributeList == null) return false;
    for (ASTNode child = attributeList.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.EXPORT_KEYWORD) return true;
    }
    return false;
  }

  /**
   * Where a search of the class hierarchy starts for a function assigned as a member ({@code A.prototype.m = function}
   * gives "A", {@code A.m = function} gives "A"); null for a function not assigned to a qualified name.
   */
  public static @Nullable String getQNameToStartHierarchySearch(@NotNull JSFunctionExpression function) {
    PsiElement parent = function.getParent();
    if (!(parent instanceof JSAssignmentExpression)) return null;
    JSExpression expression = ((JSAssignmentExpression)parent).getLOperand();
    if (expression instanceof JSDefinitionExpression) expression = ((JSDefinitionExpression)expression).getExpression();
    JSExpression qualifier = expression instanceof JSReferenceExpression ? ((JSReferenceExpression)expression).getQualifier() : null;
    if (qualifier == null) return null;
    String qualifierText = qualifier.getText();
    String prototypeSuffix = ".prototype";
    return qualifierText.endsWith(prototypeSuffix) ? qualifierText.substring(0, qualifierText.length() - prototypeSuffix.length()) : qualifierText;
  }

  /** The constructor declared in the class body (a function of the constructor kind); null where the class declares none. */
  /** Whether the element is a class constructor. */
  public static boolean isConstructorFunction(@Nullable PsiElement element) {
    return element instanceof JSFunction && ((JSFunction)element).isConstructor();
  }

  public static @Nullable JSFunction getClassConstructor(@NotNull JSClass jsClass) {
    for (JSFunction function : PsiTreeUtil.getChildrenOfTypeAsList(jsClass, JSFunction.class)) {
      if (function.getKind() == JSFunction.FunctionKind.CONSTRUCTOR) return function;
    }
    return null;
  }

  /**
   * The declarations a dotted name stands for in a scope: the first part is looked for among the named declarations of the
   * scope, each next part among the named declarations inside what the previous part found. Declarations nested in other
   * named declarations are not looked at, so `a.b` finds only a `b` declared in `a` itself.
   */
  public static @NotNull List<PsiElement> findDeclarationsByQualifiedName(@NotNull PsiElement scope, @NotNull String qualifiedName) {
    List<PsiElement> current = List.of(scope);
    for (String part : qualifiedName.split("\\.")) {
      List<PsiElement> next = new ArrayList<>();
      for (PsiElement owner : current) {
        collectNamedDeclarations(owner, part, next);
      }
      if (next.isEmpty()) return next;
      current = next;
    }
    return current;
  }

  private static void collectNamedDeclarations(@NotNull PsiElement owner, @NotNull String name, @NotNull List<PsiElement> result) {
    for (PsiElement child = owner.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiNamedElement) {
        if (name.equals(((PsiNamedElement)child).getName())) result.add(child);
      }
      else {
        collectNamedDeclarations(child, name, result);
      }
    }
  }

  /**
   * The type written for an element: the declared type of a typed declaration, or for an expression the declared type of what
   * it stands for (a reference to a typed declaration, or to a function, which has its function type, through parentheses).
   * Types are not inferred here, but for a variable without a written type (also where a reference stands for it), which has
   * the type the type evaluator gives it (its JSDoc comment's or its initializer's), for a call (not a "new"), which has the
   * return type written for the function it calls, and for a string, number or boolean literal, which has its literal type;
   * another element without a written type has none (null). A reference's type is narrowed by the type guards on the way to
   * it, as the dialect's type guard evaluator narrows it.
   */
  public static @Nullable JSType getElementJSType(@Nullable PsiElement element) {
    if (element instanceof JSParenthesizedExpression) {
      return getElementJSType(PsiTreeUtil.getChildOfType(element, JSExpression.class));
    }
    if (element instanceof JSLiteralExpression) {
      return JSTypeEvaluator.getTypeFromConstant((JSLiteralExpression)element);
    }
    if (element instanceof JSVariable variable && variable.getJSType() == null) {
      JSTypeEvaluationResult result = JSEvaluationCache.getElementType(variable, new JSEvaluateContext(variable.getContainingFile()));
      return result == null || result.getResults().isEmpty() ? null : result.getResults().get(0).getTypeOrAdditionalType();
    }
    if (element instanceof JSTypeDeclarationOwner) {
      return ((JSTypeDeclarationOwner)element).getJSType();
    }
    if (element instanceof JSCallExpression call && !(element instanceof JSNewExpression) &&
        call.getMethodExpression() instanceof JSReferenceExpression method) {
      for (PsiElement target : JSResolveResult.resolveReference(method)) {
        JSType type = target instanceof JSFunction ? ((JSFunction)target).getReturnType() : null;
        if (type != null) return type;
      }
    }
    if (element instanceof JSReferenceExpression) {
      for (PsiElement target : JSResolveResult.resolveReference((JSReferenceExpression)element)) {
        if (target != element) {
          JSType type = target instanceof JSVariable ? getElementJSType(target) : JSTypeUtils.getTypeOfElement(target);
          if (type != null) {
            // a guard that reads this reference's type again (a loop assigning it) gets the declared type
            JSType narrowed = RecursionManager.doPreventingRecursion(element, false, () -> JSDialectSpecificHandlersFactory
              .forElement(element).getTypeGuardEvaluator().getTypeFromTypeGuard((JSReferenceExpression)element, List.of(type)));
            return narrowed != null ? narrowed : type;
          }
        }
      }
    }
    return null;
  }

  /**
   * The parameter a call's argument is passed to: the parameter at the argument's position in the function the call's method
   * reference resolves to, the rest parameter for the arguments past the last; null where no function is found or it takes
   * no parameter there.
   */
  public static @Nullable JSParameterItem findParameterForUsedArgument(@NotNull JSExpression argument, @NotNull JSArgumentList argumentList) {
    int index = java.util.Arrays.asList(argumentList.getArguments()).indexOf(argument);
    if (index < 0 || !(argumentList.getParent() instanceof JSCallExpression call) ||
        !(call.getMethodExpression() instanceof JSReferenceExpression method)) {
      return null;
    }
    for (PsiElement target : JSResolveResult.resolveReference(method)) {
      if (!(target instanceof JSFunction)) continue;
      JSParameterListElement[] parameters = ((JSFunction)target).getParameters();
      if (index < parameters.length) return parameters[index];
      return parameters.length > 0 && parameters[parameters.length - 1].isRest() ? parameters[parameters.length - 1] : null;
    }
    return null;
  }

  /** The type of the expression, as getElementJSType finds it. */
  public static @Nullable JSType getExpressionJSType(@Nullable JSExpression expression) {
    return getElementJSType(expression);
  }

  /**
   * Whether a value of the actual type may be put where the expected type is; an unknown type on either side (null) fits.
   */
  public static boolean isAssignableJSType(@Nullable JSType expected, @Nullable JSType actual, @Nullable ProcessingContext processingContext) {
    return expected == null || actual == null || expected.isDirectlyAssignableType(actual, processingContext);
  }

  /**
   * The leftmost part of a qualified reference: {@code a} of {@code a.b.c}, {@code this} of {@code this.b}; the expression itself
   * where it has no qualifier.
   */
  public static @NotNull JSExpression getLeftmostQualifier(@NotNull JSExpression expression) {
    JSExpression current = expression;
    while (current instanceof JSReferenceExpression && ((JSReferenceExpression)current).getQualifier() != null) {
      current = ((JSReferenceExpression)current).getQualifier();
    }
    return current;
  }

  /** Whether the reference stands inside a written type, where it names a type. */
  public static boolean isExprInTypeContext(@NotNull JSReferenceExpression expression) {
    return PsiTreeUtil.getParentOfType(expression, JSTypeDeclaration.class) != null;
  }

  /** Whether the reference resolves to the declaration it writes itself: {@code a.b} of {@code a.b = 1}, the name of a declaration. */
  public static boolean isSameReference(@NotNull JSReferenceExpression reference, @NotNull PsiElement resolved) {
    return resolved == reference || resolved instanceof JSDefinitionExpression && resolved == reference.getParent();
  }

  /** Whether the reference is the name its own declaration writes ({@code a.b} of {@code a.b = 1}): it resolves to that declaration. */
  public static boolean isSelfReference(@Nullable PsiElement element) {
    if (!(element instanceof JSReferenceExpression)) return false;
    PsiElement resolved = ((JSReferenceExpression)element).resolve();
    return resolved != null && isSameReference((JSReferenceExpression)element, resolved);
  }

  /** Whether the element's code is ECMAScript 5 or later, strict mode's rules included. */
  public static boolean isEcmaScript5(@NotNull PsiElement element) {
    JSLanguageLevel level = JSLanguageLevel.ofElement(element);
    return level != null && level.isES5Compatible();
  }
}
