/*
 * Parses JavaScript snippets into in-memory files and runs import executors built around the first
 * reference with a given name. Each test then compares the whole edited file text. A
 * JSImportCandidateDescriptor carries the module path and the imported name.
 * createImportOrUpdateExisting either adds a new statement or merges the name into an existing
 * statement for the same module. Because the executor starts from the reference, it finds the
 * insertion point in that reference's file.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration.ImportExportPrefixKind;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.ImportExportType;
import com.intellij.lang.ecmascript6.psi.impl.JSimportUtilKt;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The import executors that apply an unambiguous import for an unresolved name. The entry point goes through the
 * dialect's handlers factory, which sits behind the licence check; the executors it hands out are run here.
 */
class JSAddImportExecutorTest {
  /**
   * One project shared by every test in the class, made on the first parse call in a fresh
   * temporary directory and kept for the rest of the run.
   */
  private static HostProject ourProject;

  private static PsiFile parse(String name, String text) throws IOException {
    if (ourProject == null) ourProject = new HostProject(Files.createTempDirectory("js-import-test"));
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(ourProject), new LightVirtualFile(name, JavaScriptFileType.INSTANCE, text), false);
    return LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
  }

  /**
   * Takes the first reference with exactly that name in tree order; orElseThrow fails the test
   * when the name does not occur.
   */
  private static JSReferenceExpression reference(PsiFile file, String name) {
    return PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class).stream()
      .filter(reference -> name.equals(reference.getReferenceName())).findFirst().orElseThrow();
  }

  @Test
  void unambiguousImportStopsAtTheLicenceCheck() throws IOException {
    PsiFile file = parse("main.js", "area(2, 3);\n");
    // Only checks that some Throwable escapes getSupplier before any edit is made; the file text
    // is not inspected.
    assertThrows(Throwable.class, () -> JSimportUtilKt.getSupplier(reference(file, "area"), null));
  }

  @Test
  void es6ImportGoesBelowTheFileHeader() throws IOException {
    PsiFile file = parse("main.js", "// header\nexport const total = area(2, 3);\n");
    JSAddImportExecutor executor = ES6ImportExecutorFactory.FACTORY.createExecutor(reference(file, "area"));
    executor.createImportOrUpdateExisting(
      new JSImportCandidateDescriptor("./shapes", "area", null, ImportExportPrefixKind.IMPORT, ImportExportType.SPECIFIER));
    // The leading comment stays on top and the import is placed right after it, ahead of the
    // export statement.
    assertEquals("// header\nimport {area} from \"./shapes\";\nexport const total = area(2, 3);\n", file.getText());
  }

  @Test
  void requireGoesAfterTheLastRequireAndMergesIntoItsModule() throws IOException {
    PsiFile file = parse("main.js", "const {readFile} = require(\"fs\");\nreadFile(join(\"a\"), exists);\n");
    JSAddRequireExecutor executor = new JSAddRequireExecutor(reference(file, "join"));
    // First call: no require of path exists yet, so a new var line is added after the last
    // existing require.
    executor.createImportOrUpdateExisting(
      new JSImportCandidateDescriptor("path", "join", null, ImportExportPrefixKind.IMPORT, ImportExportType.SPECIFIER));
    // Second call: fs is already required through a destructuring pattern, so exists joins
    // {readFile} instead of getting a line of its own.
    executor.createImportOrUpdateExisting(
      new JSImportCandidateDescriptor("fs", "exists", null, ImportExportPrefixKind.IMPORT, ImportExportType.SPECIFIER));
    assertEquals("const {readFile, exists} = require(\"fs\");\nvar join = require(\"path\").join;\nreadFile(join(\"a\"), exists);\n",
                 file.getText());
  }
}
