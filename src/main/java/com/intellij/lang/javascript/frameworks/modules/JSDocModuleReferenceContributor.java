/*
 * Resolves module names in JavaScript files against modules declared in JSDoc comments, using
 * CommonJSUtil and wrapping the matches as resolve results. It reports the JSDOC_MODULE weight,
 * and its only dependency is the JSDoc modules index tracker.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSDocModulesIndex;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class JSDocModuleReferenceContributor extends JSResolvableModuleReferenceContributor {

  @Override
  public boolean isApplicable(@NotNull PsiElement host) {
    // Both the superclass check and the JavaScript dialect check must pass.
    return super.isApplicable(host) && DialectDetector.isJavaScript(host);
  }

  @Override
  protected ResolveResult @NotNull [] resolveElement(@NotNull PsiElement element, @NotNull String text) {
    // The element and text are passed straight to CommonJSUtil, whose matches are converted to
    // ResolveResult form.
    return JSResolveResult.toResolveResults(CommonJSUtil.resolveJSDocCommentModules(element, text));
  }

  @Override
  public int getDefaultWeight() {
    return JSModuleBaseReference.ModuleTypes.JSDOC_MODULE.weight();
  }

  @Override
  public @NotNull Collection<?> getDependencies(@NotNull String unquoted,
                                                @NotNull PsiElement host) {
    // Only changes to the JSDoc modules index are reported, unlike the default contributor, which
    // also reports tsconfig and node_modules trackers.
    return Collections.singleton(JSModuleReferenceContributor.getIndexModificationTracker(host, JSDocModulesIndex.KEY));
  }

}
