/*
 * Parses TypeScript snippets into files over in-memory LightVirtualFiles. Each test takes the
 * expression statements in document order, asks JSResolveUtil for the type of each expression and
 * compares the type texts with an expected list.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A name declared in a typed object pattern of a .ts file gets the type of its member in the type written after the
 * pattern, or after a parameter's pattern, through nested patterns member by member (one with a default of its own too); a
 * pattern without a written type gives its names none.
 */
class JSDestructuringElementImplTest {
  @TempDir
  Path dir;

  /**
   * Each call builds a new HostProject on the same temporary directory.
   */
  private PsiFile parse(String text) {
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile("a.ts", TypeScriptFileType.INSTANCE, text), false);
    return LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
  }

  @Test
  void namesOfTypedPatternGetTheirMemberType() {
    PsiFile file = parse("function f(o) {\n  const {a, b}: {a: string, b: number} = o;\n  const {c} = o;\n  a;\n  b;\n  c;\n}\n");
    // The first destructuring element in document order is `{a, b}`, the one with the written
    // type.
    JSDestructuringElement typed = PsiTreeUtil.findChildOfType(file, JSDestructuringElement.class);
    assertEquals("{a: string, b: number}", typed.getTypeElement().getText());

    List<String> types = PsiTreeUtil.findChildrenOfType(file, JSExpressionStatement.class).stream().map(statement -> {
      JSType type = JSResolveUtil.getExpressionJSType(statement.getExpression());
      // Null is kept in the list for names whose pattern has no written type.
      return type != null ? type.getTypeText() : null;
    }).toList();
    // `c` comes from `const {c} = o` with `o` untyped, so its slot is null.
    assertEquals(Arrays.asList("string", "number", null), types);
  }

  @Test
  void namesOfTypedParameterPatternGetTheirMemberType() {
    PsiFile file = parse("function f({a, c}: {a: string, c: number}) {\n  a;\n  c;\n}\n");
    List<String> types = PsiTreeUtil.findChildrenOfType(file, JSExpressionStatement.class).stream()
      .map(statement -> JSResolveUtil.getExpressionJSType(statement.getExpression()).getTypeText()).toList();
    assertEquals(List.of("string", "number"), types);
  }

  @Test
  void namesOfNestedTypedPatternGetTheMemberChainType() {
    // `c` takes its type through `b` and then `c`, `e` through `d` and then `e`. `h` has its own
    // default `{h: 'x'}` but still takes `string` from the written type.
    PsiFile file = parse("function f({b: {c}}: {b: {c: string}}, o) {\n  const {d: {e}}: {d: {e: number}} = o;\n" +
                         "  const {g: {h} = {h: 'x'}}: {g: {h: string}} = o;\n  c;\n  e;\n  h;\n}\n");
    List<String> types = PsiTreeUtil.findChildrenOfType(file, JSExpressionStatement.class).stream().map(statement -> {
      JSType type = JSResolveUtil.getExpressionJSType(statement.getExpression());
      return type != null ? type.getTypeText() : null;
    }).toList();
    assertEquals(Arrays.asList("string", "number", "string"), types);
  }
}
