/*
 * Parses a TypeScript file and checks that JSAnalysisHandlersFactory.forElement picks the
 * TypeScript factory for its variables. That factory's type checker and inspection suppressor are
 * then used on the same variables. A problem registered through the checker's reporter lands in a
 * ProblemsHolder, whose first result shows the highlight type it got. An element of a JavaScript
 * file gets the base factory class itself.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnalysisHandlersFactory;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.lang.typescript.validation.TypeScriptTypeChecker;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.parse;
import static org.junit.jupiter.api.Assertions.*;

/**
 * TypeScript code is analysed with the registered TypeScript analysis handlers, other code with JavaScript's.
 */
class TypeScriptAnalysisHandlersFactoryTest {
  @Test
  void typeScriptCodeGetsTheTypeScriptHandlers() throws Exception {
    PsiFile file = parse("a.ts", TypeScriptFileType.INSTANCE, "let a = 1;\n// noinspection JSUnusedLocalSymbols\nlet b = 2;\n");
    // Variables in document order: a, then b.
    List<JSVariable> variables = List.copyOf(PsiTreeUtil.findChildrenOfType(file, JSVariable.class));
    JSAnalysisHandlersFactory factory = JSAnalysisHandlersFactory.forElement(variables.get(0));
    assertInstanceOf(TypeScriptAnalysisHandlersFactory.class, factory);

    // The holder collects problems reported against this file, with on-the-fly set to false.
    ProblemsHolder holder = new ProblemsHolder(InspectionManager.getInstance(file.getProject()), file, false);
    JSTypeChecker checker = factory.getTypeChecker(holder);
    assertInstanceOf(TypeScriptTypeChecker.class, checker);
    // a problem without a highlight type takes the profile's level
    checker.getReporter().registerProblem(variables.get(0), null, "unfit", null);
    assertEquals(ProblemHighlightType.GENERIC_ERROR_OR_WARNING, holder.getResults().get(0).getHighlightType());

    InspectionSuppressor suppressor = factory.getInspectionSuppressor();
    assertFalse(suppressor.isSuppressedFor(variables.get(0), "JSUnusedLocalSymbols"));
    assertTrue(suppressor.isSuppressedFor(variables.get(1), "JSUnusedLocalSymbols"));

    PsiFile js = parse("b.js", JavaScriptFileType.INSTANCE, "let c = 3;\n");
    // Comparing the class with assertSame means a JavaScript element gets exactly the base
    // factory, not a subclass of it.
    assertSame(JSAnalysisHandlersFactory.class, JSAnalysisHandlersFactory.forElement(js.getFirstChild()).getClass());
  }
}
