/*
 * Parses or loads JavaScript and TypeScript code and checks the types that the complete evaluation
 * processor and JSResolveUtil assign to references, variables and new expressions. Some tests
 * parse a snippet in memory with parseStatements; others write files to the temporary directory
 * and start a project over it with Launcher.run, so that imports and documents are available. The
 * evaluate helper runs JSCompleteTypeEvaluationProcessor.evaluateTypes on an expression and
 * collects the text of every type it reports. The cache test and the document-edit test check that
 * evaluation results are reused within one context and dropped after a committed edit.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import host.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The type of a reference evaluated through the complete evaluation processor: a variable initialised from a call has
 * the type the function returns, an object literal's property the type of its value, read through the variable holding it;
 * a reference inside a typeof check's branch has the type the check narrows to, and one after an equality with a value of
 * another type keeps its declared type. A {@code new} expression has the instance type of its class (local or imported, in
 * TypeScript and JavaScript), whose members its variable's uses resolve to; a JavaScript variable or parameter has the type its
 * JSDoc comment gives. A committed edit of a file's document drops the types evaluated before it (a variable kept by the reparse
 * takes its new initializer's type).
 */
class JSCompleteTypeEvaluationProcessorTest {
  @TempDir
  Path dir;

  @Test
  void selfReferenceGivesNoTypeAndResultsAreCached() {
    // The declaration is not an expression statement, so expressions holds only the bare r of the
    // second line.
    List<JSExpression> expressions = parseStatements("var r = r;\nr;\n");
    // The variable's initializer is the variable itself, and the evaluation reports no type at
    // all.
    assertEquals(List.of(), evaluate(expressions.get(0)));
    JSEvaluateContext context = new JSEvaluateContext(expressions.get(0).getContainingFile());
    JSTypeEvaluationResult first = JSEvaluationCache.getElementType(expressions.get(0), context);
    // Even when no type is found, getElementType returns a result object rather than null.
    assertNotNull(first);
    // A second lookup with the same context returns the very same object, which shows that the
    // first result was cached.
    assertSame(first, JSEvaluationCache.getElementType(expressions.get(0), context));
  }

  @Test
  void aCommittedEditOfTheDocumentDropsTheCachedType() throws IOException {
    // The file is written to disk so that FileDocumentManager can give it a Document to edit.
    Path path = Files.writeString(dir.resolve("e.js"), "let v = 1;\n");
    Project project = Launcher.run(new String[]{dir.toString()}).getProject();
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByNioFile(path);
    JSVariable v = PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).findFile(virtualFile), JSVariable.class);
    assertEquals("number", JSResolveUtil.getElementJSType(v).getTypeText());
    Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
    // Offsets 8 to 9 of "let v = 1;\n" cover the character 1, so the text becomes let v = 'one';.
    // Document changes must run inside a write action.
    ApplicationManager.getApplication().runWriteAction(() -> document.replaceString(8, 9, "'one'"));
    // Committing reparses the file; the same v object is checked after it, so the reparse kept the
    // variable while its initializer changed.
    PsiDocumentManager.getInstance(project).commitDocument(document);
    assertEquals("string", JSResolveUtil.getElementJSType(v).getTypeText());
  }

  @Test
  void objectLiteralPropertyIsFoundByName() {
    List<JSExpression> expressions = parseStatements("const o = {a: 1, b: 'x'};\no.a;\n");
    // expressions holds only o.a; its type comes from a: 1, not from the string value of b.
    assertEquals(List.of("number"), evaluate(expressions.get(0)));
  }

  @Test
  void typeofCheckNarrowsTheReferenceInItsBranch() throws IOException {
    Path path = Files.writeString(dir.resolve("f.ts"), "function f(x: string | number) {\n  if (typeof x === \"string\") {\n    x;\n  }\n  x;\n}\n" +
                                                       "function g(a: number, b: string) {\n  if (a == b) {}\n  a;\n}\n");
    Project project = Launcher.run(new String[]{dir.toString()}).getProject();
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path));
    // Keeping only references whose parent is an expression statement leaves the bare x;, x; and
    // a; statements, in file order.
    List<JSReferenceExpression> references = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class).stream()
      .filter(reference -> reference.getParent() instanceof JSExpressionStatement).toList();
    // Inside the typeof branch, x is narrowed from string | number to string.
    assertEquals(List.of("string"), evaluate(references.get(0)));
    // After the if, the narrowing no longer applies and x has its full declared union type again.
    assertEquals(List.of("string | number"), evaluate(references.get(1)));
    // Comparing a with a string using == does not narrow a, so it keeps its declared type number.
    assertEquals(List.of("number"), evaluate(references.get(2)));
  }

  @Test
  void aNewExpressionHasItsClassTypeAndJSDocGivesJavaScriptDeclarationsTheirs() throws IOException {
    Files.writeString(dir.resolve("box.ts"), "export class Box { size = 0; }\n");
    Files.writeString(dir.resolve("a.ts"), "import {Box} from './box';\nconst b = new Box();\nb.size;\n");
    Files.writeString(dir.resolve("foo.js"), "export class Foo { x = 1; }\n");
    // d.js covers three JavaScript cases: j is built with new from an imported class, n gets its
    // type from a @type comment, and g gets its type from a @param comment.
    Files.writeString(dir.resolve("d.js"), "import {Foo} from './foo';\nconst j = new Foo();\nj.x;\n/** @type {number} */\nlet n;\nn;\n" +
                                           "/** @param {Foo} g */\nfunction f(g) { g.x; }\n");
    Project project = Launcher.run(new String[]{dir.toString()}).getProject();
    PsiManager manager = PsiManager.getInstance(project);
    PsiFile box = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("box.ts")));
    PsiFile foo = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("foo.js")));
    // The map is keyed by reference text across both files; a text seen twice keeps the reference
    // found last.
    Map<String, JSReferenceExpression> references = new HashMap<>();
    for (String name : List.of("a.ts", "d.js")) {
      PsiFile file = manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name)));
      PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class).forEach(reference -> references.put(reference.getText(), reference));
    }
    assertEquals("Box", JSResolveUtil.getExpressionJSType(references.get("b")).getTypeText());
    assertEquals(PsiTreeUtil.findChildOfType(box, JSField.class), references.get("b.size").resolve());
    assertEquals(PsiTreeUtil.findChildOfType(foo, JSField.class), references.get("j.x").resolve());
    assertEquals("number", JSResolveUtil.getExpressionJSType(references.get("n")).getTypeText());
    // g gets its type Foo only from the @param comment, so g.x resolves to the field x declared in
    // foo.js.
    assertEquals(PsiTreeUtil.findChildOfType(foo, JSField.class), references.get("g.x").resolve());
  }

  /**
   * Builds the file in memory without a disk-backed project and returns the expressions of its
   * top-level expression statements only; declarations and nested statements are skipped.
   */
  private List<JSExpression> parseStatements(String text) {
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    List<JSExpression> expressions = new ArrayList<>();
    for (JSExpressionStatement statement : PsiTreeUtil.getChildrenOfTypeAsList(file, JSExpressionStatement.class)) {
      expressions.add(statement.getExpression());
    }
    return expressions;
  }

  /**
   * Collects the text of every type the processor reports; additional types are prefixed with
   * "additional " so that they can be told apart from main ones in the assertions.
   */
  private static List<String> evaluate(JSExpression expression) {
    List<String> types = new ArrayList<>();
    JSCompleteTypeEvaluationProcessor.evaluateTypes(expression, expression.getContainingFile(), new JSTypeProcessor() {
      @Override
      public void process(JSType type, JSEvaluateContext context) {
        types.add(type.getTypeText());
      }

      @Override
      public void processAdditionalType(JSType type, JSEvaluateContext context) {
        types.add("additional " + type.getTypeText());
      }
    }, false);
    return types;
  }
}
