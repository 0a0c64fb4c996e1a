/*
 * Turns error entries reported by a JS language service into editor highlight infos, and keeps the
 * project's problem view in step with them. convertToHighlightingInfos keeps only entries whose
 * path points at the given local file and resolves each one to a PSI element or text range.
 * registerAnnotation then builds one HighlightInfo per entry, choosing its type, tooltip,
 * end-of-line placement and quick fixes. updateWolfTheProblemSolver flags the file for this
 * service when an ERROR-severity info is present, and clears the flag otherwise.
 */
package com.intellij.lang.javascript.service.highlighting;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemDescriptorUtil;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.problems.WolfTheProblemSolver;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSLanguageServiceAnnotationProvider {
  /**
   * Prefix of the external source key under which each service's problems are reported and
   * cleared.
   */
  @NonNls public static final String JS_SERVICE_SOURCE = "JS Language Service Source";

  static void updateWolfTheProblemSolver(@NotNull PsiFile file, @NotNull String name, @NotNull List<? extends HighlightInfo> holder) {
    final Project project = file.getProject();
    final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    final VirtualFile virtualFile = file.getVirtualFile();
    // Without a document, the file's flag from this source is cleared whatever infos are passed
    // in.
    if (document == null) {
      WolfTheProblemSolver.getInstance(project).clearProblemsFromExternalSource(virtualFile, getServiceName(name));
      return;
    }
    // Only ERROR severity counts; a list holding only warnings clears the flag just like an empty
    // one.
    final boolean hasErrorResults = ContainerUtil.exists(holder, info -> info.getSeverity() == HighlightSeverity.ERROR);
    if (hasErrorResults) {
      WolfTheProblemSolver.getInstance(project).reportProblemsFromExternalSource(virtualFile, getServiceName(name));
    }
    else {
      WolfTheProblemSolver.getInstance(project).clearProblemsFromExternalSource(virtualFile, getServiceName(name));
    }
  }

  /**
   * For a service named Foo the key is "JS Language Service Source Foo", so several services
   * report on the same file under separate keys.
   */
  private static @NotNull String getServiceName(@NotNull String name) {
    return JS_SERVICE_SOURCE + " " + name;
  }

  static @NotNull List<HighlightInfo> convertToHighlightingInfos(@NotNull PsiFile file,
                                                                                        @Nullable List<? extends JSAnnotationError> annotationResult,
                                                                                        @NotNull JSLanguageService languageService) {
    final VirtualFile virtualFile = file.getVirtualFile();
    // Non-local files, files without a document and files with no NIO path get no highlights at
    // all.
    if (virtualFile == null || !virtualFile.isInLocalFileSystem()) return List.of();

    final Project project = file.getProject();
    final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return List.of();

    final String simplePath = virtualFile.getPath();
    final String canonicalPath = virtualFile.getCanonicalPath();
    final VirtualFileSystem system = virtualFile.getFileSystem();
    final Path path = system.getNioPath(virtualFile);
    if (path == null) return List.of();

    final List<HighlightInfo> holder = new ArrayList<>(annotationResult.size());
    final String ioFilePath = LocalFilePath.asLocalFilePath(path);
    for (JSAnnotationError result : annotationResult) {
      final String annotationFilePath = result.getAbsoluteFilePath();
      // An entry is kept when its path equals any of the three forms of the file's path: the VFS
      // path, the canonical path or the NIO path via LocalFilePath. Entries with an empty path are
      // skipped.
      if (StringUtil.isEmpty(annotationFilePath) || (!FileUtil.pathsEqual(annotationFilePath, simplePath) &&
                                                     !FileUtil.pathsEqual(annotationFilePath, canonicalPath) &&
                                                     !FileUtil.pathsEqual(annotationFilePath, ioFilePath))) {
        continue;
      }
      // A failure while resolving or building one entry is logged at debug level, and only that
      // entry is skipped.
      try {
        final JSLanguageServiceUtil.PsiElementInfo info = JSLanguageServiceUtil.getElementInfo(file, document, result);
        // Entries that resolve to no info, or to neither an element nor a range, give nothing to
        // place a highlight on.
        if (info == null) {
          continue;
        }
        final PsiElement element = info.getElement();
        final TextRange range = info.getRange();

        if (element == null && range == null) {
          continue;
        }
        final HighlightInfo annotation = registerAnnotation(file, result, element, range, languageService, document);
        holder.add(annotation);
      }
      catch (Exception e) {
        JSLanguageServiceQueue.LOGGER.debug(e.getMessage(), e);
      }
    }
    return holder;
  }

  /**
   * Callers guarantee that element or range is non-null, and an explicit range takes precedence
   * over the element's own text range.
   */
  private static HighlightInfo registerAnnotation(@NotNull PsiFile file,
                                                  @NotNull JSAnnotationError result,
                                                  @Nullable PsiElement element,
                                                  @Nullable TextRange range,
                                                  @NotNull JSLanguageService languageService,
                                                  @NotNull Document document) {
    assert element != null || range != null;
    String message = result.getDescription();
    range = range == null ? element.getTextRange() : range;
    ProblemHighlightType type = result.getHighlightType();
    // Without an explicit highlight type, ERROR maps to GENERIC_ERROR and other severities go
    // through the platform conversion. The final type also depends on the project's severity
    // registrar.
    if (type == null) {
      type = result.getSeverity() == HighlightSeverity.ERROR ? ProblemHighlightType.GENERIC_ERROR :
             HighlightInfo.convertSeverityToProblemHighlight(result.getSeverity());
    }
    HighlightInfoType highlightInfoType =
      ProblemDescriptorUtil.getHighlightInfoType(type, result.getSeverity(), SeverityRegistrar.getSeverityRegistrar(file.getProject()));

    final String tooltip = result.getTooltipText();
    // The description doubles as the tooltip when the entry has no tooltip text of its own.
    HighlightInfo.Builder builder = HighlightInfo.newHighlightInfo(highlightInfoType).range(range).description(message)
      .escapedToolTip(tooltip == null ? message : tooltip);

    if (isAnnotationAtEndOfLine(range, document)) builder.endOfLine();

    // Every fix the service offers for this entry is attached, with all further arguments null.
    Collection<? extends IntentionAction> fixes = languageService.getServiceFixes(file, element, result);
    fixes.forEach(a -> builder.registerFix(a, null, null, null, null));
    return builder.create();
  }

  /**
   * True when the range starts at or past the end of the text, or starts on a newline and covers
   * at most that character. In "ab\n" (length 3), ranges 3..3, 2..2 and 2..3 count as end of line,
   * while 0..1 and 2..4 do not.
   */
  private static boolean isAnnotationAtEndOfLine(@NotNull Segment annotation, @NotNull Document document) {
    final int startOffset = annotation.getStartOffset();
    final int endOffset = annotation.getEndOffset();
    if (startOffset >= document.getTextLength()) {
      return true;
    }
    return document.getImmutableCharSequence().charAt(startOffset) == '\n' &&
           (startOffset == endOffset || endOffset == startOffset + 1);
  }
}
