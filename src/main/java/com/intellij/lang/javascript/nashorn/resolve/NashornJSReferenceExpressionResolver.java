/*
 * Resolves JavaScript references in Nashorn scripts against Java classes, members and packages
 * when ordinary JavaScript resolution finds nothing or only a partial match. It tries three
 * fallbacks in order. The first is a qualifier that itself resolves to a Java class. The second is
 * the reference's accurate dotted name, used as a class or package name. The third is the
 * namespaces recorded in the walk-up processor's type info. resolveInPsiClass turns a class plus
 * the referenced name into results, keeping static/instance mismatches and non-public members as
 * results that carry a problem kind. In every other case the processor's own results are returned.
 */
package com.intellij.lang.javascript.nashorn.resolve;

import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSContextLevel;
import com.intellij.lang.javascript.psi.resolve.JSReferenceExpressionResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSTaggedResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSTypeInfo;
import com.intellij.lang.javascript.psi.resolve.WalkUpResolveProcessor;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.SmartList;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NashornJSReferenceExpressionResolver extends JSReferenceExpressionResolver {

  public NashornJSReferenceExpressionResolver(JSReferenceExpressionImpl expression, boolean ignorePerformanceLimits) {
    super(expression, ignorePerformanceLimits);
  }

  @Override
  protected ResolveResult[] getResultsFromProcessor(final WalkUpResolveProcessor processor) {
    List<JSTaggedResolveResult> taggedResolveResults = processor.getTaggedResolveResults();

    // Java lookups run only when the JavaScript walk found nothing or its first result is tagged
    // partial; a full JavaScript match skips all of this and returns processor.getResults.
    if (taggedResolveResults.isEmpty() || taggedResolveResults.get(0).hasTag(JSTaggedResolveResult.ResolveResultTag.PARTIAL)) {
      if (JSSymbolUtil.isAccurateReferenceExpression(myRef)) {
        if (myQualifier instanceof JSReferenceExpression) {
          // If the qualifier resolves to a Java class (for example Foo in Foo.bar), the answer
          // comes only from that class's members, looked up as static. Even an empty list returns
          // here, so the name and type-info fallbacks are skipped.
          final PsiElement qualifierResolve = ((JSReferenceExpression)myQualifier).resolve();
          if (qualifierResolve instanceof PsiClass) {
            List<ResolveResult> results = resolveInPsiClass((PsiClass)qualifierResolve, true);

            return results.isEmpty() ? ResolveResult.EMPTY_ARRAY : results.toArray(ResolveResult.EMPTY_ARRAY);
          }
        }
        final JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(myContainingFile.getProject());
        // The module can be null. In that case the class lookup below is skipped, but the package
        // lookup still runs, since it takes no scope.
        final Module module = ModuleUtilCore.findModuleForPsiElement(myContainingFile);
        JSQualifiedName qualifiedName = JSSymbolUtil.getAccurateReferenceName(myRef);
        if (qualifiedName != null) qualifiedName = ((JSQualifiedNameImpl)qualifiedName).withoutInnermostComponent("Packages");
        if (qualifiedName != null) {
          final String qName = qualifiedName.getQualifiedName();
          if (module != null) {
            // A class of the given name is preferred over a package of the same name.
            PsiClass aClass = psiFacade.findClass(qName, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
            if (aClass != null) return new ResolveResult[]{new JSResolveResult(aClass)};
          }

          PsiPackage aPackage = psiFacade.findPackage(qName);
          if (aPackage != null) return new ResolveResult[]{new JSResolveResult(aPackage)};
        }
      }
      final JSTypeInfo typeInfo = processor.getTypeInfo();

      // Second fallback: each context level names a namespace the qualifier may evaluate to. The
      // STATIC context tested below matches the type NashornJSTypeEvaluator gives to Java.type
      // results.
      if (!typeInfo.myContextLevels.isEmpty()) {
        final Module module = ModuleUtilCore.findModuleForPsiElement(myContainingFile);
        if (module != null) {
          JavaPsiFacade psiFacade = null;
          final GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
          // The set drops results that compare equal when several levels resolve to the same
          // class, and it keeps the order in which they were first found.
          Collection<ResolveResult> javaResults = new LinkedHashSet<>();

          boolean contextResolvesToJavaClass = false;
          for (JSContextLevel level : typeInfo.myContextLevels) {
            final JSQualifiedName qualifiedName = level.myNamespace.getQualifiedName();

            // Only levels at relative level 0 that have a known qualified name are looked up. The
            // facade is fetched lazily, on the first level that qualifies.
            if (level.myRelativeLevel != 0 || qualifiedName == null) {
              continue;
            }

            if (psiFacade == null) {
              psiFacade = JavaPsiFacade.getInstance(myContainingFile.getProject());
            }

            final PsiClass aClass = psiFacade.findClass(qualifiedName.getQualifiedName(), scope);
            if (aClass != null) {
              contextResolvesToJavaClass = true;
              // A static context looks for static members; instance members found there are kept
              // but flagged by resolveInPsiClass.
              List<ResolveResult> results = resolveInPsiClass(aClass, level.myNamespace.getJSContext() == JSContext.STATIC);
              javaResults.addAll(results);
            }
          }

          // Once any level names a Java class, the Java results are returned even if empty, which
          // hides the JavaScript results.
          if (contextResolvesToJavaClass) {
            return javaResults.toArray(ResolveResult.EMPTY_ARRAY);
          }
        }
      }
    }

    return processor.getResults();
  }

  /**
   * Looks the referenced name up in the class, including inherited members, and wraps each hit in
   * a JSResolveResult that records any access problem.
   */
  @NotNull
  protected List<ResolveResult> resolveInPsiClass(PsiClass aClass, boolean isStatic) {
    List<ResolveResult> results = new SmartList<>();

    PsiMember[] members;

    // In a call position all methods of that name are returned, so every overload becomes a
    // separate result.
    if (myParent instanceof JSCallExpression) {
      members = aClass.findMethodsByName(myReferencedName, true);
    }
    else {
      PsiMember field = aClass.findFieldByName(myReferencedName, true);

      // Bean-property fallback. Reading count looks for a getCount taking no parameters. Assigning
      // to count, where the parent is a definition expression, looks for a setCount taking one
      // parameter. The first accessor with the right parameter count wins.
      if (field == null) {
        boolean isSetter = myParent instanceof JSDefinitionExpression;
        String prefix = isSetter ? "set" : "get";
        String accessorName = prefix + StringUtil.capitalize(myReferencedName);
        PsiMethod[] accessors = aClass.findMethodsByName(accessorName, true);
        for (PsiMethod accessor : accessors) {
          int parametersCount = accessor.getParameterList().getParametersCount();
          if (parametersCount == (isSetter ? 1 : 0)) {
            field = accessor;
            break;
          }
        }
      }
      // An inner class of that name is the last candidate, so a field or accessor takes precedence
      // over it.
      if (field == null) {
        field = aClass.findInnerClassByName(myReferencedName, true);
      }
      members = field != null ? new PsiMember[]{field} : PsiMember.EMPTY_ARRAY;
    }

    for (PsiModifierListOwner modifierListOwner : members) {
      final boolean hasStaticModifier = modifierListOwner.hasModifierProperty(PsiModifier.STATIC);

      // Staticness is checked before visibility, so a non-public member with the wrong staticness
      // reports the staticness problem. For example, with isStatic true, a public instance method
      // gets INSTANCE_MEMBER_INACCESSIBLE; only a public member of matching staticness gets no
      // problem.
      final JSResolveResult.ProblemKind resolveProblem =
        (isStatic && !hasStaticModifier) ? JSResolveResult.ProblemKind.INSTANCE_MEMBER_INACCESSIBLE :
        (!isStatic && hasStaticModifier) ? JSResolveResult.ProblemKind.STATIC_MEMBER_INACCESSIBLE :
        (modifierListOwner.hasModifierProperty(PsiModifier.PUBLIC)) ? null :
        JSResolveResult.ProblemKind.ELEMENT_IS_NOT_ACCESSIBLE;
      // Members with a problem are still added, so the reference resolves but carries the problem
      // kind.
      final JSResolveResult resolveResult = (resolveProblem == null)
                                            ? new JSResolveResult(modifierListOwner)
                                            : new JSResolveResult(modifierListOwner, null, resolveProblem);
      results.add(resolveResult);
    }
    return results;
  }
}
