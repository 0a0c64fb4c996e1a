/*
 * Decides whether a structural-search match node has one of several JavaScript types given as a
 * bar-separated list. The type comes from an expression, a function's return type or a variable's
 * declared type; for functions and variables it falls back to a type inferred from usage. With
 * hierarchy checking on and a resolvable type, the classes in each resolved class's hierarchy are
 * tested; otherwise only the type itself is. Each test compares resolved type text with the listed
 * names.
 */
package com.intellij.structuralsearch;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.types.TypeFromUsageDetector;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.structuralsearch.impl.matcher.MatchContext;
import com.intellij.structuralsearch.impl.matcher.predicates.MatchPredicate;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JSExprTypePredicate extends MatchPredicate {

  private final List<String> myTypes;
  private final boolean myHierarchy;
  private final boolean myCaseSensitive;

  public JSExprTypePredicate(String type, boolean hierarchy, boolean caseSensitive) {
    // Splitting yields the alternatives, so "Foo|Bar" accepts a type named Foo or one named Bar.
    myTypes = StringUtil.split(type, "|");
    myHierarchy = hierarchy;
    myCaseSensitive = caseSensitive;
  }

  @Override
  public boolean match(@NotNull PsiElement matchedNode, int start, int end, @NotNull MatchContext context) {
    // A match on a name identifier is moved to its parent so that the declaration or expression
    // can supply the type.
    matchedNode = StructuralSearchUtil.getParentIfIdentifier(matchedNode);
    final JSType type;
    if (matchedNode instanceof JSExpression) {
      type = JSResolveUtil.getExpressionJSType((JSExpression)matchedNode);
    }
    else if (matchedNode instanceof JSFunction function) {
      final JSType returnType = function.getReturnType();
      type = returnType == null ? TypeFromUsageDetector.detectTypeFromUsage(matchedNode) : returnType;
    }
    else if (matchedNode instanceof JSVariable variable) {
      final JSType varType = variable.getJSType();
      type = varType == null ? TypeFromUsageDetector.detectTypeFromUsage(matchedNode) : varType;
    }
    else {
      return false;
    }

    // With hierarchy checking on but a type that is not resolvable, control falls through to
    // comparing the type alone.
    if (myHierarchy && type instanceof JSResolvableType) {
      // stops the hierarchy walk (returns false) as soon as a class matches
      final JSClassUtils.JSClassHierarchyProcessor processor = (clazz, substitutor, strictInheritance, forInheritance, level) -> !doMatch(clazz.getStaticJSType());

      if (DialectDetector.isActionScript(matchedNode)) {
        final JSClass aClass = type.resolveClass();
        // The walk returns false once the processor stops it, so the negation means some class in
        // the hierarchy matched; an unresolved class fails.
        return aClass != null && !JSClassUtils.processClassesInHierarchy(aClass, true, processor);
      }

      final JSResolvableType resolveultType = ((JSResolvableType)type);
      final JSResolvedTypeInfo resolvedTypeInfo = resolveultType.resolveType();
      final Collection<JSClass> classes = resolvedTypeInfo.<JSClass>getDeclarationsOfType(JSClass.class);

      // One resolved declaration whose hierarchy holds a match is enough.
      for (JSClass aClass : classes) {
        if (!JSClassUtils.processClassesInHierarchy(aClass, true, processor)) {
          return true;
        }
      }
      return false;
    }
    return doMatch(type);
  }

  private boolean doMatch(JSType type) {
    if (type == null) return false;
    final String text = type.getResolvedTypeText();
    // Without case sensitivity, resolved text "foo" matches the alternative "Foo"; a null type
    // never matches.
    return myTypes.stream().anyMatch(t -> myCaseSensitive ? t.equals(text) : t.equalsIgnoreCase(text));
  }
}
