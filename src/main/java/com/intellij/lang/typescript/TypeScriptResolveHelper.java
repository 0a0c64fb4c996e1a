/*
 * Answers the JavaScript resolve-helper hooks for TypeScript, mostly with fixed values: no class
 * is found by qualified name, import and package processing report true, no place is adequate for
 * an import, the timestamp is -1 and every context is strict. Only bindReferenceToElement edits
 * the tree, replacing a reference with a parsed dotted name. processGlobalThings passes global
 * declarations to a resolve processor, and isGlobalModuleAugmentation is the test it uses for
 * global-scope augmentation modules.
 */
package com.intellij.lang.typescript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.flex.JSResolveHelper;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptResolveHelper implements JSResolveHelper {
  @Override
  @Nullable
  public PsiElement findClassByQName(final String link, final Project project, final String className, final GlobalSearchScope scope) {
    // Always null, so a lookup by qualified name never yields a result through this helper.
    return null;
  }

  @Override
  public boolean importClass(final PsiScopeProcessor processor, final PsiNamedElement file) {
    return true;
  }

  @Override
  public boolean processPackage(final String packageQualifierText, final String resolvedName, final Processor<? super VirtualFile> processor,
                                final GlobalSearchScope globalSearchScope, final Project project) {
    return true;
  }

  @Override
  public boolean isAdequatePlaceForImport(final PsiElement place) {
    return false;
  }

  @Override
  public boolean resolveTypeNameUsingImports(final ResolveProcessor processor, final PsiNamedElement parent) {
    return true;
  }

  @Override
  public long getResolveResultTimestamp(final PsiElement resolveResult) {
    return -1;
  }

  @Override
  public JSReferenceExpression bindReferenceToElement(final JSReferenceExpression referenceExpression, final String referencedName,
                                                      final String afterSpaceExcludedName, final boolean myUseFullyQualifiedName,
                                                      final PsiNamedElement namedElement) {
    // Rewriting happens only when the target is TypeScript and the caller asked for a fully
    // qualified name; otherwise the reference is returned untouched.
    if (DialectDetector.isTypeScript(namedElement) && myUseFullyQualifiedName) {
      // Only dotted names are rewritten: "ns.Foo" is parsed into a new expression, while a plain
      // "Foo" or a null name falls through and the original reference is returned.
      if (referencedName != null && referencedName.contains(".")) {
        final ASTNode newExpression = JSChangeUtil.createExpressionFromText(referenceExpression.getProject(), referencedName);
        // The swap is done in the parent's AST, so the old reference is detached afterwards and
        // callers must continue with the returned expression.
        referenceExpression.getParent().getNode().replaceChild(referenceExpression.getNode(), newExpression);
        return (JSReferenceExpression)newExpression.getPsi();
      }
    }

    return referenceExpression;
  }

  @Override
  public boolean isStrictTypeContext(PsiElement element) {
    return true;
  }

  public static boolean processGlobalThings(final JSResolveProcessorBase processor, final ResolveState state, @NotNull PsiElement place) {
    // Starts as true, so a search that finds nothing still reports true.
    boolean result = true;
    String resolvedName = processor.getName();
    Project project = place.getProject();
    // With no name to match, every global element found is a candidate and is filtered below
    // instead.
    if (resolvedName == null) {
      TypeScriptClassResolver classResolver = TypeScriptClassResolver.getInstance();
      // getOriginalFile is used so that a working copy of the file still compares equal to the
      // file that holds the declarations.
      PsiFile placeOriginalFile = place.getContainingFile().getOriginalFile();
      // The tsconfig is looked up only for TypeScript places; for any other place config stays
      // null.
      final TypeScriptConfig config = DialectDetector.isTypeScript(place) ? TypeScriptConfigUtil.getConfigForPsiFile(place.getContainingFile()) : null;
      // Because && binds tighter than ||, the place counts as a module when the config enables
      // isolatedModules or when it lies inside an external module; in that case global module
      // export declarations are skipped.
      boolean isModulePlace = config != null && config.isolatedModules() || ES6PsiUtil.findExternalModule(place) != null;

      for(JSElement element: classResolver.findAllGlobalElements(project, place)) {
        if (element instanceof JSQualifiedNamedElement &&
            !(
              element instanceof TypeScriptGlobalModuleExportDeclaration && isModulePlace)
            ) {
          PsiElement scope = JSUseScopeProvider.getLexicalScopeOrFile(element);
          // An element is passed on only if its scope is a file other than the place's own file,
          // or a global-scope augmentation module; declarations scoped to the place's own file are
          // skipped here.
          if ((scope instanceof PsiFile && !placeOriginalFile.equals(scope)) ||
              isGlobalModuleAugmentation(scope)) {
            result = processor.execute(element, state);
            // Stops at the first false from the processor and returns it.
            if (!result) return result;
          }
        }
      }
    } else {
      // With a name, only same-named global declarations whose namespace is explicitly declared
      // are offered.
      for(JSQualifiedNamedElement declarationOfType: TypeScriptClassResolver.getInstance().findGlobalElementsByQName(resolvedName, place)) {
        if (declarationOfType.isNamespaceExplicitlyDeclared()) {
          // Unlike the nameless branch, &= keeps going after a false, so every match is executed
          // and the result is false if any call returned false.
          result &= processor.execute(declarationOfType, state);
        }
      }
    }
    return result;
  }

  public static boolean isGlobalModuleAugmentation(@Nullable PsiElement scope) {
    // A null scope fails the instanceof check and gives false.
    return scope instanceof TypeScriptModule && ((TypeScriptModule)scope).isGlobalScopeAugmentation();
  }
}
