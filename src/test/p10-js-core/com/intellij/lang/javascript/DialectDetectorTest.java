/*
 * Checks how DialectDetector picks a dialect. For light files, it uses the project's stored
 * language level and the file type. For parsed TypeScript elements, it uses their language. For
 * ES6 import, export and class elements, it uses the file they sit in. The first two tests use a
 * bare HostProject; the third launches a project on the temporary folder so that the files are
 * found through the local file system.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import host.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The dialect DialectDetector gives a file from the project's configured level and its file type.
 */
class DialectDetectorTest {
  @TempDir
  Path dir;

  @Test
  void fileDialectFromConfiguredLevelAndFileType() {
    HostProject project = new HostProject(dir);
    LightVirtualFile js = new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, "");
    LightVirtualFile flow = new LightVirtualFile("a.js.flow", FlowJSFileType.INSTANCE, "");
    LightVirtualFile ts = new LightVirtualFile("a.ts", TypeScriptFileType.INSTANCE, "");
    // no level stored: the default, ES6
    assertSame(JavaScriptSupportLoader.ECMA_SCRIPT_6, DialectDetector.getLanguageDialect(js, project));
    // the Flow file type forces Flow over a lower configured level
    assertSame(JavaScriptSupportLoader.FLOW_JS, DialectDetector.getLanguageDialect(flow, project));
    // TypeScript is no JavaScript-family file type: its file type's language
    assertNull(DialectDetector.getLanguageDialectForJSFile(ts, project));
    assertSame(JavaScriptSupportLoader.TYPESCRIPT, DialectDetector.getLanguageDialect(ts, project));

    // Storing FLOW changes the project's level, so the plain a.js, which was ES6 above, now
    // resolves to Flow, and its configured version has the isFlow option set.
    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.FLOW);
    assertSame(JavaScriptSupportLoader.FLOW_JS, DialectDetector.getLanguageDialect(js, project));
    assertTrue(DialectDetector.getConfiguredJSVersion(js, project).getOptionHolder().isFlow);
  }

  @Test
  void elementsOfTypeScriptFileReportTypeScript() {
    // The sample mixes a typed declaration, a function with a typed parameter, an if and a return,
    // so the loop checks many element kinds.
    String text = "let a: number = 1;\nfunction f(x: string) { if (a) { return x.length; } }\n";
    HostProject project = new HostProject(dir);
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(project), new LightVirtualFile("a.ts", TypeScriptFileType.INSTANCE, text), false);
    // The parser is taken from the TypeScript language itself rather than from the file type, and
    // the tree is built without a launched project.
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptSupportLoader.TYPESCRIPT).createFile(viewProvider);
    for (JSElement element : PsiTreeUtil.findChildrenOfType(file, JSElement.class)) {
      // The message gives the element's class and text, which points to the element kind that
      // fails.
      assertTrue(DialectDetector.isTypeScript(element), element.getClass().getSimpleName() + " " + element.getText());
      assertSame(JavaScriptSupportLoader.TYPESCRIPT.getOptionHolder(), DialectDetector.dialectOfElement(element));
    }
  }

  @Test
  void es6ElementsReportTheDialectOfTheirFile() throws Exception {
    // a.ts imports and re-exports a name. c.jsx has a default import, an exported class, a default
    // export and a renaming export. Only the declarations are checked, not where ./b leads.
    Files.writeString(dir.resolve("a.ts"), "import {x} from \"./b\";\nexport {x as y};\n");
    Files.writeString(dir.resolve("c.jsx"), "import d from \"./b\";\nexport class K {}\nexport default K;\nexport {K as L};\n");
    // The project is launched on the folder so that findFile returns the parsed files with their
    // languages.
    PsiManager manager = PsiManager.getInstance(Launcher.run(new String[]{dir.toString()}).getProject());
    for (String name : List.of("a.ts", "c.jsx")) {
      PsiFile file = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name)));
      for (Class<? extends PsiElement> type : List.of(ES6ImportExportDeclaration.class, ES6ExportDefaultAssignment.class, ES6Class.class,
                                                       ES6NamedImports.class, ES6ImportExportSpecifier.class)) {
        for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, type)) {
          // Each element found must share its file's language and have the import-declarations
          // feature. A type with no element in a file adds no check for that file.
          assertSame(file.getLanguage(), element.getLanguage(), element.getText());
          assertTrue(DialectDetector.hasFeature(element, JSLanguageFeature.IMPORT_DECLARATIONS), element.getText());
        }
      }
    }
  }
}
