/*
 * Checks how TypeScript names resolve in one shared text, where `Point` names both an interface
 * and a const, and `move` has an overload signature followed by its implementation. The
 * `reference` helper picks a reference expression by its text and by whether it sits inside a
 * written type. The `resolve` helper runs a fresh TypeScriptResolveProcessor through the
 * stub-based scope walk and requires one completed result. The tests compare that result with the
 * reference's own resolve, with an undeclared name and with the types of call expressions, and
 * they count what a plain scope walk hands over.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptResolveProcessor;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedScopeHandler;
import com.intellij.lang.typescript.TypeScriptSpecificHandlersFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.parse;
import static org.junit.jupiter.api.Assertions.*;

/**
 * A TypeScript name resolves through TypeScriptResolveProcessor: in an expression only to values, in a written type
 * only to types, an overload signature to its implementation; a name with no declaration leaves the resolve going on. A
 * TypeScript reference's own resolve goes through TypeScript's handlers factory and so through this processor; a call has the
 * return type of the function its name resolves to. The walk of the scopes around a name gives each declaration once.
 */
class TypeScriptResolveProcessorTest {
  /**
   * `Point` gets a type meaning from the interface and a value meaning from the const. `let p:
   * Point` is the only use of `Point` inside a type, and `missing` is declared nowhere.
   */
  private static final String TEXT = """
    interface Point { x: number }
    function move(p: string): void;
    function move(p: any) {}
    const Point = 1;
    Point;
    move;
    let p: Point;
    missing;
    """;

  @Test
  void resolvesAValueInAnExpressionAndATypeInAType() throws Exception {
    PsiFile file = parse("r.ts", TypeScriptFileType.INSTANCE, TEXT);
    // The `Point` reference outside any type is the statement `Point;`, so the const must win over
    // the interface.
    PsiElement value = resolve(reference(file, "Point", false));
    assertInstanceOf(JSVariable.class, value);
    assertInstanceOf(TypeScriptInterface.class, resolve(reference(file, "Point", true)));
  }

  @Test
  void aReferenceResolvesThroughTheTypeScriptFactory() throws Exception {
    PsiFile file = parse("r.ts", TypeScriptFileType.INSTANCE, TEXT);
    JSReferenceExpression value = reference(file, "Point", false);
    // The dialect factory is chosen from the element's file, which is a .ts file here.
    assertInstanceOf(TypeScriptSpecificHandlersFactory.class, JSDialectSpecificHandlersFactory.forElement(value));
    assertInstanceOf(JSVariable.class, value.resolve());
    assertInstanceOf(TypeScriptInterface.class, reference(file, "Point", true).resolve());
    // An undeclared name gives an empty result array rather than null.
    assertEquals(0, reference(file, "missing", false).multiResolve(false).length);
  }

  @Test
  void anOverloadSignatureResolvesToItsImplementation() throws Exception {
    PsiFile file = parse("r.ts", TypeScriptFileType.INSTANCE, TEXT);
    // Both `move` declarations carry the same name, and only the one that is not an overload
    // declaration may come back.
    JSFunction function = (JSFunction)resolve(reference(file, "move", false));
    assertFalse(((TypeScriptFunction)function).isOverloadDeclaration());
  }

  @Test
  void anUnknownNameLeavesTheResolveGoingOn() throws Exception {
    PsiFile file = parse("r.ts", TypeScriptFileType.INSTANCE, TEXT);
    JSReferenceExpression reference = reference(file, "missing", false);
    // The processor is built by hand here, because the `resolve` helper would reject the null
    // result checked below.
    TypeScriptResolveProcessor<?> processor = new TypeScriptResolveProcessor<>("missing", file, reference);
    JSStubBasedScopeHandler.INSTANCE.processDeclarationsInScope(reference, processor, true);
    // Null means the resolve is not completed, so the lookup could go on past these scopes.
    assertNull(processor.getResultsIfResolveCompleted());
  }

  @Test
  void aCallHasTheReturnTypeOfTheFunctionItCalls() throws Exception {
    // Calls are taken in document order: index 0 is `size('a')`, index 1 is the `new` expression,
    // which the asserts below count among the calls, and index 2 is the unresolved `missing()`.
    PsiFile file = parse("c.ts", TypeScriptFileType.INSTANCE, "function size(s: string): number { return 1; }\nsize('a');\nnew size('a');\nmissing();\n");
    List<JSCallExpression> calls = List.copyOf(PsiTreeUtil.findChildrenOfType(file, JSCallExpression.class));
    assertEquals("number", JSResolveUtil.getExpressionJSType(calls.get(0)).getTypeText());
    // Only the plain call takes `number`; the `new` form on this function and the undeclared
    // callee both give no type.
    assertNull(JSResolveUtil.getExpressionJSType(calls.get(1)));
    assertNull(JSResolveUtil.getExpressionJSType(calls.get(2)));
  }

  @Test
  void eachDeclarationIsGivenOnce() throws Exception {
    // The `var` sits in an inner block but belongs to the function, so the walk out from `v;`
    // passes two scopes where it could be met.
    PsiFile file = parse("b.ts", TypeScriptFileType.INSTANCE, "function f() {\n  {\n    var v = 1;\n    v;\n  }\n}\n");
    List<PsiElement> given = new ArrayList<>();
    // `add` returns true, so the lambda never stops the walk early and every element offered is
    // collected.
    JSStubBasedScopeHandler.INSTANCE.processDeclarationsInScope(reference(file, "v", false), (element, state) -> given.add(element), true);
    // Only JSVariable entries are counted because the walk may also offer other declarations, and
    // the list text is printed if the count is wrong.
    assertEquals(1, given.stream().filter(element -> element instanceof JSVariable).count(), given.toString());
  }

  private static PsiElement resolve(JSReferenceExpression reference) {
    TypeScriptResolveProcessor<?> processor =
      new TypeScriptResolveProcessor<>(reference.getReferenceName(), reference.getContainingFile(), reference);
    JSStubBasedScopeHandler.INSTANCE.processDeclarationsInScope(reference, processor, true);
    // A null here would mean the processor never reached a final answer for the name.
    ResolveResult[] results = processor.getResultsIfResolveCompleted();
    assertNotNull(results);
    // Exactly one result is required, so a value and a type resolving together would fail the
    // test.
    assertEquals(1, results.length);
    return results[0].getElement();
  }

  private static JSReferenceExpression reference(PsiFile file, String name, boolean inType) {
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class)) {
      // The text must equal the name exactly, and an ancestor JSTypeDeclaration marks the
      // reference as written in a type. The first match in document order is returned.
      if (name.equals(reference.getText()) && (PsiTreeUtil.getParentOfType(reference, com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration.class) != null) == inType) {
        return reference;
      }
    }
    // The error carries the name that found no reference.
    throw new AssertionError(name);
  }
}
