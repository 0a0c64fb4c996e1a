package com.intellij.javascript.testFramework.jasmine;

import com.intellij.javascript.testFramework.AbstractTestFileStructureBuilder;
import com.intellij.javascript.testFramework.util.JsPsiUtils;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSTestFileType;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the describe/it tree of a Jasmine, Jest, Mocha BDD or Vitest test file from its calls: {@code describe}, {@code fdescribe},
 * {@code xdescribe}, {@code context} and Playwright's {@code test.describe} make suites, {@code it}, {@code fit}, {@code xit},
 * {@code test} and {@code specify} make tests, also called as {@code .only}, {@code .skip} or {@code .todo}. A suite's tests are
 * read from the function given as its second argument.
 */
public class JasmineFileStructureBuilder extends AbstractTestFileStructureBuilder<JasmineFileStructure> {
  private static final Set<String> SUITE_NAMES = Set.of("describe", "fdescribe", "xdescribe", "context");
  private static final Set<String> SPEC_NAMES = Set.of("it", "fit", "xit", "test", "specify");
  private static final Set<String> MODIFIERS = Set.of("only", "skip", "todo");

  private static final JasmineFileStructureBuilder INSTANCE = new JasmineFileStructureBuilder();

  public static @NotNull JasmineFileStructureBuilder getInstance() {
    return INSTANCE;
  }

  @Override
  public @NotNull JSTestFileType getJsTestFileType() {
    return JSTestFileType.JASMINE;
  }

  @Override
  public @NotNull JasmineFileStructure buildTestFileStructure(@NotNull JSFile jsFile) {
    JasmineFileStructure structure = new JasmineFileStructure(jsFile);
    for (JSStatement statement : JsPsiUtils.listStatementsInExecutionOrder(jsFile)) {
      handleStatement(structure, null, statement);
    }
    return structure;
  }

  private static void handleStatement(@NotNull JasmineFileStructure structure, @Nullable JasmineSuiteStructure parent,
                                      @NotNull JSStatement statement) {
    JSCallExpression call = JsPsiUtils.toCallExpressionFromStatement(statement);
    if (call == null) return;
    String calledName = getCalledName(call);
    if (calledName == null) return;
    JSExpression[] arguments = call.getArguments();
    String name = arguments.length > 0 ? JsPsiUtils.getPrettyText(arguments[0]) : null;
    if (name == null) return;

    AbstractJasmineElement element;
    if (SUITE_NAMES.contains(calledName)) {
      JasmineSuiteStructure suite = new JasmineSuiteStructure(name, call, parent);
      JSFunctionExpression body = arguments.length > 1 ? JsPsiUtils.extractFunctionExpression(arguments[1]) : null;
      if (body != null) {
        for (JSStatement bodyStatement : JsPsiUtils.listStatementsInExecutionOrder(body)) {
          handleStatement(structure, suite, bodyStatement);
        }
      }
      element = suite;
    }
    else if (SPEC_NAMES.contains(calledName)) {
      element = new JasmineSpecStructure(name, call, parent);
    }
    else {
      return;
    }
    if (parent != null) {
      parent.addChild(element);
    }
    else {
      structure.addChild(element);
    }
    structure.register(element);
  }

  /**
   * "describe" for {@code describe(...)}, {@code describe.only(...)} and Playwright's {@code test.describe(...)} and
   * {@code test.describe.only(...)}; null for any other call.
   */
  private static @Nullable String getCalledName(@NotNull JSCallExpression call) {
    if (!(call.getMethodExpression() instanceof JSReferenceExpression reference)) return null;
    JSExpression qualifier = reference.getQualifier();
    if (qualifier instanceof JSReferenceExpression qualifierReference && reference.getReferenceName() != null
        && MODIFIERS.contains(reference.getReferenceName())) {
      reference = qualifierReference;
      qualifier = reference.getQualifier();
    }
    if (qualifier == null) {
      return reference.getReferenceName();
    }
    if (qualifier instanceof JSReferenceExpression qualifierReference && qualifierReference.getQualifier() == null
        && "test".equals(qualifierReference.getReferenceName()) && "describe".equals(reference.getReferenceName())) {
      return "describe";
    }
    return null;
  }
}
