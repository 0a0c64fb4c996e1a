/*
 * Adds import quick fixes to unresolved-reference errors in JavaScript, both for bare reference
 * expressions and for JSX component tags. Each updateError entry point runs a chain of
 * early-return guards and then asks the subclass, through createSuggester, for a suggester. It
 * then hands off to processResolvedElements. That method re-checks the resolve results, asks the
 * suggester for fixes, rewrites the error message and attaches at most ten fixes to the ErrorInfo.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeValueImpl;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.validation.JSUnresolvedReferenceErrorUpdater;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSImportReferenceQuickFixProviderBase implements JSUnresolvedReferenceErrorUpdater {
  @Override
  public void updateError(@NotNull final ErrorInfo info,
                          @NotNull final JSReferenceExpression node,
                          final ResolveResult @NotNull [] resolveResults, final boolean isTypeContext) {
    final JSExpression qualifier = node.getQualifier();
    // Qualified references such as a.b are skipped, so only bare names become import candidates.
    if (qualifier != null) return;

    if (!DialectDetector.isJavaScript(node) || !checkContext(node)) return;

    // The default is LIKE_UNKNOWN_SYMBOL, but an unqualified assignment target in ES5 code comes
    // back as ERROR and therefore gets no import fixes.
    ProblemHighlightType unresolvedReferenceHighlightType = getUnresolvedReferenceHighlightType(node);
    if (!ProblemHighlightType.LIKE_UNKNOWN_SYMBOL.equals(unresolvedReferenceHighlightType)) {
      return;
    }

    // Names that JSChangeUtil treats as well-known predefined ones are never offered for import.
    if (JSChangeUtil.isWellKnownPredefined(StringUtil.notNullize(node.getText()))) return;

    final ModuleReferenceInfo moduleReferenceInfo = new JSModuleReferenceExpressionInfo(node);
    // Without a context name there is nothing to match against module exports, so no fixes are
    // built.
    if (moduleReferenceInfo.getContextName() == null) return;
    if (JSChangeUtil.isWellKnownPredefined(StringUtil.notNullize(moduleReferenceInfo.getParentName()))) return;

    final JsModulesSuggester modulesSuggester = createSuggester(node, moduleReferenceInfo, resolveResults);

    // A null suggester means the subclass offers nothing for this node.
    if (modulesSuggester == null) {
      return;
    }

    processResolvedElements(node, modulesSuggester, resolveResults, info);
  }

  /**
   * Returns false only for embedded JavaScript whose container is an XmlAttributeValue other than
   * a JSX attribute value. The container is found after stepping over one nested JSEmbeddedContent
   * level. Code that is outside embedded content always passes.
   */
  private static boolean checkContext(PsiElement node) {
    final JSEmbeddedContent embeddedContent = PsiTreeUtil.getParentOfType(node, JSEmbeddedContent.class);

    if (embeddedContent != null) {
      PsiElement e = embeddedContent;
      if (e.getParent() instanceof JSEmbeddedContent) e = e.getParent();

      final PsiElement parent = e.getParent();

      return !(parent instanceof XmlAttributeValue) || parent instanceof JSXmlAttributeValueImpl;
    }
    return true;
  }

  @Override
  public void updateError(@NotNull ErrorInfo info, @NotNull JSXmlLiteralExpression node) {
    if (!isJsxSupported(node)) return;
    if (!DialectDetector.isJavaScript(node.getContainingFile()) || !checkContext(node)) return;
    String name = node.getName();
    // Only names accepted by isComponentName, whose references are neither resolved nor empty, get
    // fixes.
    if (!JSXResolveUtil.isComponentName(name)) return;
    boolean isResolved = JSXResolveUtil.areReferencesResolvedOrEmpty(node);
    if (isResolved) return;
    ModuleReferenceInfo moduleReferenceInfo = new JSLiteralExpressionReferenceInfo(node);
    // A JSX tag has no resolve results of its own, so the empty array is passed both here and to
    // processResolvedElements.
    JsModulesSuggester modulesSuggester = createSuggester(node, moduleReferenceInfo, ResolveResult.EMPTY_ARRAY);
    if (modulesSuggester == null) {
      return;
    }
    processResolvedElements(node, modulesSuggester, ResolveResult.EMPTY_ARRAY, info);
  }

  private static void processResolvedElements(@NotNull final PsiElement node,
                                              @NotNull final JsModulesSuggester modulesSuggester,
                                              ResolveResult @NotNull [] resolveResults, @NotNull final ErrorInfo info) {
    if (!shouldAddFixes(node, resolveResults, modulesSuggester)) return;

    final Collection<LocalQuickFix> newFixes = modulesSuggester.findFixes(resolveResults);
    if (newFixes.isEmpty()) return;

    // The message is built from the full fix collection, before it is trimmed to ten.
    info.updateMessage(modulesSuggester.getMessage(newFixes));
    final Collection<LocalQuickFix> fixes = sortAndFilter(newFixes);

    info.addAll(fixes);
  }

  protected abstract @Nullable JsModulesSuggester createSuggester(@NotNull PsiElement node,
                                                                  @NotNull ModuleReferenceInfo moduleReferenceInfo,
                                                                  ResolveResult @NotNull [] resolveResults);

  /**
   * Input order is kept. For example, 15 fixes are copied into a list and the first 10 are
   * returned, while 10 or fewer are returned as the same collection.
   */
  public static @NotNull Collection<LocalQuickFix> sortAndFilter(final @NotNull Collection<LocalQuickFix> fixes) {
    // keep at most the first 10 fixes
    if (fixes.size() > 10) {
      return new ArrayList<>(fixes).subList(0, 10);
    }
    return fixes;
  }

  private static ProblemHighlightType getUnresolvedReferenceHighlightType(JSReferenceExpression node) {
    ProblemHighlightType unresolvedReferenceHighlightType = ProblemHighlightType.LIKE_UNKNOWN_SYMBOL;

    // Only an unqualified reference that is the target of a definition in ES5 code becomes ERROR.
    if (node.getQualifier() == null && node.getParent() instanceof JSDefinitionExpression && JSResolveUtil.isEcmaScript5(node)) {
      unresolvedReferenceHighlightType = ProblemHighlightType.ERROR;
    }
    return unresolvedReferenceHighlightType;
  }

  private static boolean shouldAddFixes(@NotNull final PsiElement refExpression,
                                        ResolveResult @NotNull [] resolveResults,
                                        @NotNull final JsModulesSuggester modulesSuggester) {
    // A too-many-candidates result suppresses fixes entirely.
    if (JSResolveResult.isTooManyCandidatesResult(resolveResults)) {
      return false;
    }

    final PsiFile file = refExpression.getContainingFile();
    // When the file-local resolver check returns true for these results, no import is offered.
    if (new LocalReferenceResolver(file).checkResolveResults(resolveResults)) return false;

    // Any single result that is valid, is bound by an ES6 import, or is resolved globally by the
    // suggester cancels all fixes.
    for (ResolveResult result : resolveResults) {
      if (result.isValidResult()) {
        return false;
      }
      if (result instanceof JSResolveResult && ((JSResolveResult)result).getES6Import() != null) {
        // the name is already bound by an ES6 import
        return false;
      }
      if (modulesSuggester.isResolvedGlobally(result)) {
        return false;
      }
    }
    return true;
  }

  public static boolean isForBrowser(@NotNull Project project, @NotNull VirtualFile vf) {
    JSLibraryMappings mappings = JSLibraryMappings.getInstance(project);
    // Returns true when the library mapping named "HTML" is in scope for the given file.
    return mappings.isLibraryInScopeFor(vf, "HTML");
  }

  protected boolean isJsxSupported(@NotNull PsiElement node) {
    // By default, JSX support follows the containing file's dialect; subclasses may override this.
    return DialectDetector.isJSX(node.getContainingFile());
  }
}
