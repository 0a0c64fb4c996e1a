/*
 * Puts a library file declaring `area` and an expression fragment `area(2, 3)` in the same
 * in-memory project and checks that the fragment's reference does not resolve yet. An anonymous
 * import candidate, naming `area` and pointing at its function, is then paired with a require
 * executor bound to that reference and handed to the import action. After the import, the
 * reference found anew in the fragment must resolve to the very same function object.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.modules.imports.JSAddRequireExecutor;
import com.intellij.lang.javascript.modules.imports.JSImportAction;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidateWithExecutor;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * An element imported into a code fragment (a console line, a watch) by the import action resolves there by its name.
 */
class JSExpressionCodeFragmentImplTest {
  @TempDir
  Path dir;

  @Test
  void importedElementResolvesInTheFragment() {
    HostProject project = new HostProject(dir);
    PsiFile library = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(
      new SingleRootFileViewProvider(PsiManager.getInstance(project),
                                     new LightVirtualFile("shapes.js", JavaScriptFileType.INSTANCE, "function area(w, h) {}\n"), false));
    JSFunction area = PsiTreeUtil.findChildOfType(library, JSFunction.class);
    JSExpressionCodeFragment fragment = new JSExpressionCodeFragmentImpl(project, "fragment.js", "area(2, 3)", true, null);
    JSReferenceExpression reference = PsiTreeUtil.findChildOfType(fragment, JSReferenceExpression.class);
    // The library file is not enough for the fragment to find `area` by name.
    assertNull(reference.resolve());

    JSImportCandidate candidate = new JSImportCandidate() {
      @Override
      public @NotNull String getName() {
        return "area";
      }

      @Override
      public @Nullable PsiElement getElement() {
        return area;
      }

      @Override
      public @Nullable JSImportDescriptor getDescriptor() {
        // The candidate carries only a name and an element, with no import descriptor.
        return null;
      }
    };
    JSImportAction.createImports(null, new JSImportCandidateWithExecutor(candidate, new JSAddRequireExecutor(reference)), reference);
    // The reference is searched again after the import, so the check sees the fragment's tree as
    // it is then.
    assertSame(area, PsiTreeUtil.findChildOfType(fragment, JSReferenceExpression.class).resolve());
  }
}
