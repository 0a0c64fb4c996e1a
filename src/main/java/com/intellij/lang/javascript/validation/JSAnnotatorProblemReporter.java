/*
 * Turns checker problems into editor annotations. The interface method turns a range given within
 * an element into a file range, then delegates to the seven-argument registerProblem. That method
 * picks the range and maps the highlight type to a severity. It attaches fixes and intentions
 * through registerIntentionAndFixes, then creates the annotation in the holder given at
 * construction.
 */
package com.intellij.lang.javascript.validation;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports the problems the JavaScript annotator finds as annotations of its holder, with their fixes.
 */
public class JSAnnotatorProblemReporter implements JSProblemReporter<Void> {
  /**
   * Every annotation this reporter makes goes into this holder.
   */
  protected final @NotNull AnnotationHolder myHolder;

  public JSAnnotatorProblemReporter(@NotNull AnnotationHolder holder) {
    myHolder = holder;
  }

  @Override
  public @Nullable Void registerProblem(PsiElement place,
                                        @Nullable TextRange rangeWithinElement,
                                        @NotNull @InspectionMessage String message,
                                        @Nullable ProblemHighlightType highlightType,
                                        @NotNull LocalQuickFix @NotNull ... fixes) {
    // Example: a range of 2 to 5 within an element that starts at offset 100 becomes 102 to 105.
    // When either the range or the place is null, the range is null, and the other overload falls
    // back to the place's own range.
    TextRange range = rangeWithinElement != null && place != null ? rangeWithinElement.shiftRight(place.getTextRange().getStartOffset()) : null;
    // Passes no inspection id, so no highlight display key is set, and no intention actions.
    registerProblem(place, range, message, highlightType, null, fixes, new IntentionAction[0]);
    // The interface's result type is Void, so this always returns null.
    return null;
  }

  /**
   * Annotates the range (the whole element without one) with a severity after the highlight type.
   */
  public void registerProblem(@Nullable PsiElement nameIdentifier,
                              @Nullable TextRange range,
                              @NotNull @InspectionMessage String message,
                              @Nullable ProblemHighlightType type,
                              @Nullable String inspectionId,
                              LocalQuickFix @NotNull [] fixes,
                              IntentionAction @NotNull [] intentionActions) {
    // A null range means the whole element is annotated. With neither a range nor an element,
    // nothing is reported.
    if (range == null) {
      if (nameIdentifier == null) return;
      range = nameIdentifier.getTextRange();
    }
    // The key is looked up only when an inspection id is given. It ties the quick fixes to that
    // inspection.
    HighlightDisplayKey key = inspectionId != null ? HighlightDisplayKey.find(inspectionId) : null;
    AnnotationBuilder builder = myHolder.newAnnotation(getSeverity(type), message).range(range);
    // The file is used only to reach the project when building problem descriptors for quick
    // fixes.
    PsiFile file = nameIdentifier != null ? nameIdentifier.getContainingFile() : null;
    // create() comes last, after every fix has been added to the builder.
    registerIntentionAndFixes(nameIdentifier, fixes, intentionActions, builder, file, key).create();
  }

  /**
   * Adds the intention actions and the quick fixes to the annotation being built.
   */
  public static @NotNull AnnotationBuilder registerIntentionAndFixes(@Nullable PsiElement nameIdentifier,
                                                                    LocalQuickFix @NotNull [] fixes,
                                                                    IntentionAction @NotNull [] intentionActions,
                                                                    @NotNull AnnotationBuilder builder,
                                                                    @Nullable PsiFile file,
                                                                    @Nullable HighlightDisplayKey key) {
    for (LocalQuickFix fix : fixes) {
      // A fix that is also an IntentionAction is attached directly, with no problem descriptor.
      if (fix instanceof IntentionAction) {
        builder = builder.withFix((IntentionAction)fix);
      }
      else if (nameIdentifier != null && file != null) {
        // The descriptor spans the element itself, with an empty description,
        // GENERIC_ERROR_OR_WARNING and the on-the-fly flag set.
        ProblemDescriptor descriptor = InspectionManager.getInstance(file.getProject())
          .createProblemDescriptor(nameIdentifier, nameIdentifier, "", ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true, fix);
        AnnotationBuilder.FixBuilder fixBuilder = builder.newLocalQuickFix(fix, descriptor);
        // The key is set only when one was found.
        if (key != null) fixBuilder = fixBuilder.key(key);
        builder = fixBuilder.registerFix();
      }
    }
    // Intention actions are added after all the quick fixes.
    for (IntentionAction action : intentionActions) {
      builder = builder.withFix(action);
    }
    return builder;
  }

  private static @NotNull HighlightSeverity getSeverity(@Nullable ProblemHighlightType type) {
    // Without a highlight type, the problem is an error.
    if (type == null) return HighlightSeverity.ERROR;
    return switch (type) {
      // Example: LIKE_UNUSED_SYMBOL maps to WEAK_WARNING, and GENERIC_ERROR_OR_WARNING maps to
      // WARNING.
      case WEAK_WARNING, LIKE_UNUSED_SYMBOL, LIKE_DEPRECATED -> HighlightSeverity.WEAK_WARNING;
      case WARNING, GENERIC_ERROR_OR_WARNING -> HighlightSeverity.WARNING;
      case INFORMATION -> HighlightSeverity.INFORMATION;
      // Any type not listed above maps to ERROR.
      default -> HighlightSeverity.ERROR;
    };
  }
}
