/*
 * Base for playback commands that walk each acceptable non-CoffeeScript file under a root and
 * report where every plain JS reference expression resolves, in the format shown in the class
 * comment. Subclasses supply only getResolveResults; the inner task does the walking, position
 * math and formatting, sending one message per reference through the playback context.
 */
package com.intellij.lang.javascript.performanceTesting;

import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.psi.impl.light.LightElement;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Output format: RELATIVE PATH:LINE:COLUMN REFERENCE NAME -> RESOLVE RESULT
 * lib/angular/service.js:84:32 isObject -> lib/angular/fn_object.js:10:25
 * lib/angular/service.js:85:8 equals -> lib/angular/obj.js:17:25
 * lib/angular/service.js:86:8 isString -> several results (3)
 */
public abstract class JSResolveReferencesCommandBase extends VirtualFilesVisitorCommand {
  @Override
  protected boolean isContentOnly() {
    return true;
  }

  public JSResolveReferencesCommandBase(@NotNull String text, int line) {
    super(text, line);
  }

  @Override
  protected boolean isAcceptable(@NotNull VirtualFile file) {
    // The extension check ignores case, so both .coffee and .COFFEE files are left out even when
    // the index accepts them.
    return JavaScriptIndex.isAcceptableFile(file) && !"coffee".equalsIgnoreCase(file.getExtension());
  }

  @Override
  protected @NotNull Runnable createTask(final @NotNull List<VirtualFile> files,
                                         final @NotNull VirtualFile root,
                                         final @NotNull PlaybackContext context) {
    return new JSResolveReferencesTask(files, root, context);
  }

  /**
   * Decides how each accepted reference is resolved; the returned array is then classed as too
   * many candidates, unresolved, several results or one location.
   */
  protected abstract ResolveResult @NotNull [] getResolveResults(final @NotNull JSReferenceExpression node);

  private final class JSResolveReferencesTask implements Runnable {
    private final @NotNull List<VirtualFile> myFiles;
    private final @NotNull VirtualFile myRoot;
    private final @NotNull PlaybackContext myContext;

    private JSResolveReferencesTask(@NotNull List<VirtualFile> files,
                                    @NotNull VirtualFile root,
                                    @NotNull PlaybackContext context) {
      myFiles = files;
      myRoot = root;
      myContext = context;
    }

    @Override
    public void run() {
      // One read action covers the whole walk, so PSI, documents and resolve results for all files
      // are read under a single lock.
      ReadAction.run(() -> {
        for (VirtualFile file : myFiles) {
          // Files outside the root, or with no PSI or no document, are skipped without a message,
          // since the output needs a relative path and line numbers.
          String relPath = VfsUtilCore.getRelativePath(file, myRoot, '/');
          if (relPath == null) {
            continue;
          }

          PsiFile psiFile = PsiManager.getInstance(myContext.getProject()).findFile(file);
          if (psiFile == null) {
            continue;
          }

          Document document = FileDocumentManager.getInstance().getDocument(file);
          if (document == null) {
            continue;
          }

          new JSRecursiveWalkingElementVisitor() {
            @Override
            public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
              // References that are not reported are still descended into, so references nested
              // inside them are not lost.
              if (!isAcceptableReference(node)) {
                super.visitJSReferenceExpression(node);
                return;
              }

              ResolveResult[] resolveResults = getResolveResults(node);

              // The offset points at the name part, not the qualifier: for a.b starting at offset
              // 100, with the name range starting at 2, it is 102; on a line starting at 90, that
              // gives zero-based column 12.
              int offset = node.getTextRange().getStartOffset() + node.getRangeInElement().getStartOffset();
              int line = document.getLineNumber(offset);
              int column = offset - document.getLineStartOffset(line);

              String resolveResultString;
              // The too-many-candidates marker is tested first, so it is never counted as
              // unresolved or as several results.
              if (JSResolveResult.isTooManyCandidatesResult(resolveResults)) {
                resolveResultString = "too many candidates";
              }
              else if (Arrays.stream(resolveResults).noneMatch(ResolveResult::isValidResult)) {
                resolveResultString = "unresolved";
              }
              else if (resolveResults.length > 1) {
                 resolveResultString = "several results (" + resolveResults.length + ")";
              }
              else {
                resolveResultString = formatUniqueValidResult(resolveResults[0].getElement());
              }

              String message = String.format("jsref: %s:%d:%d %s -> %s",
                                             relPath, line, column,
                                             node.getReferenceName(),
                                             resolveResultString);
              myContext.message(message, -1);
              // Recursing after reporting lets references nested in this one, such as its
              // qualifier, be reported too.
              super.visitJSReferenceExpression(node);
            }

            private static boolean isAcceptableReference(JSReferenceExpression node) {
              // An exact class match leaves out subclasses of JSReferenceExpressionImpl; self
              // references are not reported.
              return node.getClass().equals(JSReferenceExpressionImpl.class) && !JSResolveUtil.isSelfReference(node);
            }
          }.visitElement(psiFile);
        }
      });
    }

    /**
     * Gives path:line:column relative to the root, or "unknown" when the element has no file,
     * document or text offset, is a fake or light element, or lies outside the root and is not a
     * core library file.
     */
    private String formatUniqueValidResult(PsiElement resolveElement) {
      if (resolveElement == null) return "unknown";

      VirtualFile resolveVfile = resolveElement.getContainingFile().getVirtualFile();
      if (resolveVfile == null) return "unknown";

      Document resolveDocument = FileDocumentManager.getInstance().getDocument(resolveVfile);
      if (resolveDocument == null) return "unknown";

      int offset = resolveElement.getTextOffset();
      if (offset == -1 || resolveElement instanceof FakePsiElement || resolveElement instanceof LightElement) return "unknown";

      int line = resolveDocument.getLineNumber(offset);
      int column = offset - resolveDocument.getLineStartOffset(line);
      String resolveRelPath = VfsUtilCore.getRelativePath(resolveVfile, myRoot, '/');
      // Core library files outside the root are reported by bare file name instead of a relative
      // path.
      if (resolveRelPath == null && JSCorePredefinedLibrariesProvider.isCoreLibraryFile(resolveVfile)) {
        resolveRelPath = resolveVfile.getName();
      }
      if (resolveRelPath == null) return "unknown";

      return String.format("%s:%d:%d", resolveRelPath, line, column);
    }
  }
}
