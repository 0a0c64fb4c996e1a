/*
 * Picks a per-context provider from an extension point and wraps problem reporters so TypeScript
 * problems can be softened before they are shown. getCheckerProvider returns the first registered
 * provider whose isAvailable accepts the element, or DEFAULT. The wrappers consult the overridable
 * hooks skipErrors and isWarningOnly: skipped problems become silent or information-level, and
 * problems in a JS file whose references go outside the project become generic warnings. With the
 * base hooks, skipErrors is false and no place adjustment happens, so only that out-of-project
 * downgrade changes anything.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.javascript.highlighting.JSFixFactory;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.validation.JSAnnotatorProblemReporter;
import com.intellij.lang.javascript.validation.JSProblemReporter;
import com.intellij.lang.javascript.validation.JSReferenceProblemReporter;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptAnnotatorCheckerProvider {
  /**
   * Fallback provider used when no registered extension is available for a context; it keeps every
   * base hook behaviour.
   */
  public static final TypeScriptAnnotatorCheckerProvider DEFAULT = new TypeScriptAnnotatorCheckerProvider();

  public static final ExtensionPointName<TypeScriptAnnotatorCheckerProvider> EP = ExtensionPointName.create("JavaScript.TypeScriptAnnotatorCheckerProvider");

  /**
   * Custom severity that uses INFORMATION's numeric value under its own name, so silent annotations rank
   * like information yet stay distinguishable.
   */
  public static final HighlightSeverity TS_INFORMATION = new HighlightSeverity("TS Annotation info", HighlightSeverity.INFORMATION.myVal);

  /** This method never returns {@code null}; if no custom provider is available, it returns DEFAULT */
  @NotNull
  public static TypeScriptAnnotatorCheckerProvider getCheckerProvider(PsiElement context) {
    // Extensions are checked in registration order and the first available one wins, so ordering
    // decides between overlapping providers.
    for (TypeScriptAnnotatorCheckerProvider tsCheckerProvider : EP.getExtensionList(context.getProject())) {
      if (tsCheckerProvider.isAvailable(context)) {
        return tsCheckerProvider;
      }
    }
    return DEFAULT;
  }

  @NotNull
  JSAnnotatorProblemReporter getProblemReporter(@NotNull AnnotationHolder holder) {
    return new JSAnnotatorProblemReporter(holder) {
      @Override
      public void registerProblem(@Nullable PsiElement nameIdentifier,
                                  @Nullable TextRange range,
                                  @NotNull @InspectionMessage String message,
                                  @Nullable ProblemHighlightType type,
                                  @Nullable String inspectionId,
                                  LocalQuickFix @NotNull [] fixes,
                                  IntentionAction @NotNull [] intentionActions) {
        // Checked before anything else: in batch mode a skipped problem is dropped entirely and
        // nothing is registered.
        if (skipErrors(nameIdentifier) && holder.isBatchMode()) {
          // in batch mode skipped errors are dropped entirely;
          // otherwise they are added as silent annotations down below
          return;
        }
        // A skipped problem with a null element cannot be placed, so it falls through to the
        // normal path below.
        if (skipErrors(nameIdentifier) && nameIdentifier != null) {
          // Without an explicit range the whole element is marked, e.g. the full text range of an
          // identifier.
          if (range == null) {
            range = nameIdentifier.getTextRange();
          }
          // The inspection key, when an id is given, links the silent annotation's fixes to that
          // inspection; with no id the key is null.
          HighlightDisplayKey key = inspectionId != null ? HighlightDisplayKey.find(inspectionId) : null;
          // A silent annotation carries no message text, so the problem stays available through
          // its fixes and intentions without showing up as an error.
          AnnotationBuilder builder = holder.newSilentAnnotation(getSeverity()).range(range);
          builder = registerIntentionAndFixes(nameIdentifier, fixes, intentionActions, builder, nameIdentifier.getContainingFile(), key);
          builder.create();
        }
        else {
          // Downgrade only when the type is not already WEAK_WARNING, so weak warnings are never
          // raised to a stronger level.
          if (isWarningOnly(nameIdentifier) && type != ProblemHighlightType.WEAK_WARNING) {
            // report errors in files with out-of-project references as warnings (if it's not a weak warning)
            type = ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
          }
          super.registerProblem(nameIdentifier, range, message, type, inspectionId, fixes, intentionActions);
        }
      }
    };
  }

  @NotNull
  public JSReferenceProblemReporter getReferenceInspectionProblemReporter(@NotNull ProblemsHolder holder) {
    return new JSReferenceProblemReporter(holder) {
      @Nullable
      @Override
      public Void registerProblem(PsiElement referenceNameElement,
                                  @Nullable TextRange rangeWithinElement,
                                  @NotNull @InspectionMessage String message,
                                  @Nullable ProblemHighlightType highlightType,
                                  @NotNull LocalQuickFix @NotNull ... fixes) {
        // Same severity rules as the type-check reporter, then normal reference reporting.
        highlightType = updateHighlightingType(referenceNameElement, highlightType);
        return super.registerProblem(referenceNameElement, rangeWithinElement, message, highlightType, fixes);
      }
    };
  }

  private ProblemHighlightType updateHighlightingType(@Nullable PsiElement nameIdentifier, @Nullable ProblemHighlightType type) {
    // skipErrors takes precedence: an error on an element in an out-of-project file becomes
    // INFORMATION when skipErrors is true, not GENERIC_ERROR_OR_WARNING.
    if (skipErrors(nameIdentifier) && nameIdentifier != null) {
      type = ProblemHighlightType.INFORMATION;
    }
    else if (isWarningOnly(nameIdentifier) && type != ProblemHighlightType.WEAK_WARNING) {
      // report errors in files with out-of-project references as warnings (if it's not a weak warning)
      type = ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
    }
    // A null type comes back unchanged unless one of the rules above replaced it.
    return type;
  }

  @NotNull
  public <T> JSProblemReporter<T> getTypeCheckProblemReporter(@NotNull JSProblemReporter<? extends T> baseReporter) {
    return new JSProblemReporter<T>() {
      @Nullable
      @Override
      public T registerProblem(PsiElement place, TextRange rangeWithinElement, @NotNull @InspectionMessage String message, @Nullable ProblemHighlightType highlightType, @NotNull LocalQuickFix @NotNull ... fixes) {
        // Severity is computed from the original element, before the place may be swapped below.
        highlightType = updateHighlightingType(place, highlightType);
        // The base hook returns null, so coalesce keeps the original place; subclasses can move
        // the report to another element.
        place = ObjectUtils.coalesce(getAdjustedTypeCheckProblemPlace(place), place);
        return baseReporter.registerProblem(place, rangeWithinElement, message, highlightType, fixes);
      }
    };
  }

  @NotNull
  private static HighlightSeverity getSeverity() {
    Application app = ApplicationManager.getApplication();
    // Unit tests get plain INFORMATION; otherwise the custom TS_INFORMATION severity is used.
    return app.isUnitTestMode() ? HighlightSeverity.INFORMATION : TypeScriptAnnotatorCheckerProvider.TS_INFORMATION;
  }

  protected boolean isWarningOnly(@Nullable PsiElement currentElement) {
    if (currentElement == null) return false;
    // Only JSFile instances can be warning-only; elements in any other file type return false.
    PsiFile file = currentElement.getContainingFile();
    if (file instanceof JSFile) {
      return JSFixFactory.getInstance().typeScriptReferencePathValidator().hasOutOfProjectReferences((JSFile)file);
    }
    return false;
  }

  @Nullable
  protected PsiElement getAdjustedTypeCheckProblemPlace(PsiElement psiElement) {
    return null;
  }

  public boolean skipErrors(@Nullable PsiElement context) {
    return false;
  }

  public boolean useEmptyTypeChecker() {
    return false;
  }

  /** Defines whether this provider is suitable for given context element. Defaults to true.
   *  Used as extension point condition */
  protected boolean isAvailable(@NotNull PsiElement context) {
    // Returns true, so a subclass that does not override this is available for every context.
    return true;
  }
}
