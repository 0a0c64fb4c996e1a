/*
 * Puts a right-aligned gutter icon on qualified calls to the snapshot method names listed in
 * JestSnapshotEventsListener, but only inside test files, and links each call to its snapshot
 * entry. collectNavigationMarkers filters down to the matching identifier token.
 * createNavigationMarkerIfNeeded finds the enclosing test path from the cached Jasmine structure
 * and locates the sibling snapshot file. createNavigationHandler builds the click action, which
 * searches the snapshot document for the entry's key text. The gutter click and the goto-related
 * item both use that same handler.
 */
package com.intellij.javascript.testing.snapshot;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.javascript.jest.snapshot.JestSnapshotEventsListener;
import com.intellij.javascript.testFramework.JsTestElementPath;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.util.ConstantFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class JSTestingSnapshotReferenceLineMarkerProvider extends RelatedItemLineMarkerProvider {

  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement element,
                                          @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    // Only leaf tokens are examined, so each call is matched once, at its name identifier, and not
    // at every enclosing element.
    if (!element.isValid() || !(element instanceof LeafPsiElement)) {
      return;
    }
    LeafPsiElement leafPsiElement = (LeafPsiElement)element;
    if (leafPsiElement.getElementType() != JSTokenTypes.IDENTIFIER || !textMatches(leafPsiElement)) {
      return;
    }
    PsiElement parent = leafPsiElement.getParent();
    if (!(parent instanceof JSReferenceExpression)) {
      return;
    }
    JSReferenceExpression parentReferenceExpression = (JSReferenceExpression)parent;
    // The identifier must be the name part of a qualified reference, such as m in a.m(...) where m
    // is one of the listed names. Unqualified calls are skipped.
    if (parentReferenceExpression.getReferenceNameElement() == leafPsiElement && parentReferenceExpression.getQualifier() != null) {
      RelatedItemLineMarkerInfo<PsiElement> info = createNavigationMarkerIfNeeded(element);
      if (info != null) {
        result.add(info);
      }
    }
  }

  private static boolean textMatches(@NotNull LeafPsiElement element) {
    CharSequence elementText = element.getChars();
    // The match is an exact text comparison against each listed name, done on the CharSequence
    // without building a String.
    return ContainerUtil.exists(JestSnapshotEventsListener.EXTERNAL_SNAPSHOT_METHOD_NAMES, given -> StringUtil.equals(given, elementText));
  }

  private static @Nullable RelatedItemLineMarkerInfo<PsiElement> createNavigationMarkerIfNeeded(@NotNull PsiElement element) {
    JSFile testFile = ObjectUtils.tryCast(element.getContainingFile(), JSFile.class);
    // The result is null when the containing file is not a JSFile or is not recognized as a test
    // file.
    if (testFile == null || !testFile.isTestFile()) {
      return null;
    }
    JasmineFileStructure jasmineStructure = JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(testFile);
    // This is the chain of suite and test names that encloses the call. It is null when the call
    // sits outside any test block, and then no marker is made.
    JsTestElementPath path = jasmineStructure.findTestElementPath(element.getTextRange());
    if (path == null) {
      return null;
    }

    VirtualFile snapshotFile = findSnapshotFile(testFile.getVirtualFile());
    // The marker appears only when the snapshot file exists and can be loaded as PSI.
    PsiFile snapshotPsiFile = snapshotFile == null ? null : element.getManager().findFile(snapshotFile);
    if (snapshotPsiFile == null) {
      return null;
    }

    GutterIconNavigationHandler<PsiElement> navigationHandler = createNavigationHandler(element.getProject(), snapshotFile, path);

    // The tooltip joins the path names with spaces; for example, the names "suite" and "renders"
    // produce "suite renders".
    return new RelatedItemLineMarkerInfo<>(element, element.getTextRange(),
                                           JavaScriptLanguageIcons.Jest.SnapshotGutter,
                                           new ConstantFunction<>(
                                             JavaScriptBundle.message("jest.go.to.snapshot.text", StringUtil.join(path.getAllNames(), " "))),
                                           navigationHandler,
                                           GutterIconRenderer.Alignment.RIGHT,
                                           () -> Collections
                                             .singletonList(new GotoRelatedItem(snapshotPsiFile, JavaScriptBundle.message(
                                               "jest.snapshot.label")) {
                                               @Override
                                               public void navigate() {
                                                 // There is no mouse event when navigating through
                                                 // goto-related, so null is passed as the event.
                                                 navigationHandler.navigate(null, snapshotPsiFile);
                                               }
                                             }));
  }

  private static @NotNull GutterIconNavigationHandler<PsiElement> createNavigationHandler(@NotNull Project project,
                                                                                          @NotNull VirtualFile snapshotFile,
                                                                                          @NotNull JsTestElementPath path) {
    return (e, elt) -> {
      Document document = FileDocumentManager.getInstance().getDocument(snapshotFile);
      // The offset stays -1 when no document can be obtained for the snapshot file, and it is
      // passed to createNavigatable unchanged.
      int offset = -1;
      if (document != null) {
        // falls back to the end of the file when no entry for the test is found
        offset = document.getTextLength();
        String prefix = "exports[`";
        // The key searched for is the prefix followed by the joined names. For example, the path
        // "suite renders" is looked up as exports[`suite renders, and only the first occurrence
        // counts.
        int ind = StringUtil.indexOf(document.getCharsSequence(), prefix + StringUtil.join(path.getAllNames(), " "));
        if (ind != -1) {
          // The caret lands just after the backtick, at the start of the test name. With the match
          // at index 10, the offset is 10 + 9 = 19, because the prefix is 9 characters long.
          offset = ind + prefix.length();
        }
      }
      PsiNavigationSupport.getInstance().createNavigatable(project, snapshotFile, offset)
        .navigate(true);
    };
  }

  @Contract("null -> null")
  private static @Nullable VirtualFile findSnapshotFile(@Nullable VirtualFile testFile) {
    if (testFile == null) {
      return null;
    }
    // There is no parent directory for a root file, so there is no place to look for
    // __snapshots__.
    VirtualFile dir = testFile.getParent();
    if (dir == null) {
      return null;
    }
    VirtualFile snapshotDir = dir.findChild("__snapshots__");
    if (snapshotDir != null) {
      // For a test file a.test.js, the lookup is <dir>/__snapshots__/a.test.js.snap, and the
      // result is null if that child does not exist.
      return snapshotDir.findChild(testFile.getName() + ".snap");
    }
    return null;
  }
}
