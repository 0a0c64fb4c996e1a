/*
 * Parses one JavaScript file holding increments, a negation, an indexed read in a variable
 * initializer and a generator's yield, then checks the tree two ways. Statements and the yield go
 * through SideEffectChecker.mayHaveSideEffects, and the whole file is walked by a recursive
 * visitor whose overrides for variables and index accesses record, in walk order, what they reach.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSYieldExpression;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.parse;
import static com.intellij.lang.javascript.psi.util.SideEffectChecker.mayHaveSideEffects;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Parsed increments, yields, index accesses and variables reach their own visit methods, which the side-effect check
 * (the debugger's) and the inspections' visitors override.
 */
class JSVisitorDispatchTest {
  @Test
  void nodesReachTheirVisitMethods() throws Exception {
    PsiFile file = parse("v.js", JavaScriptFileType.INSTANCE, "i++;\n--j;\n-k;\nlet v = m[0];\nfunction* g() { yield 1; }\n");
    // Expression statements come back in document order, so indexes 0, 1 and 2 are i++, --j and
    // -k.
    List<JSExpressionStatement> statements = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, JSExpressionStatement.class));
    assertTrue(mayHaveSideEffects(statements.get(0)));
    assertTrue(mayHaveSideEffects(statements.get(1)));
    // A unary minus only reads k, so unlike the increment and the decrement it is expected not to
    // count as a side effect.
    assertFalse(mayHaveSideEffects(statements.get(2)));
    assertTrue(mayHaveSideEffects(PsiTreeUtil.findChildOfType(file, JSYieldExpression.class)));

    List<String> visited = new ArrayList<>();
    file.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSVariable(JSVariable node) {
        visited.add(node.getName());
        // The super call keeps the walk going into the variable's children, which is how m[0] in
        // v's initializer is reached.
        super.visitJSVariable(node);
      }

      @Override
      public void visitJSIndexedPropertyAccessExpression(JSIndexedPropertyAccessExpression node) {
        visited.add(node.getText());
        super.visitJSIndexedPropertyAccessExpression(node);
      }
    });
    // The variable is met before the index access inside it, so v comes first.
    assertEquals(List.of("v", "m[0]"), visited);
  }
}
