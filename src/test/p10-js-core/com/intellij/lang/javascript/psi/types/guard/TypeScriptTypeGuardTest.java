/*
 * Parses small TypeScript snippets into in-memory files and checks the type that flow narrowing
 * gives a chosen reference. Tests pick references in source order, either by name or through
 * statementReferences, and most build the declared type themselves. The narrowed helper asks the
 * dialect's handlers factory for the reference's type guard and applies its narrowed type
 * operation to that declared type. It then returns the result's type text for comparison. The
 * first three tests inline the parsing that parse does for the rest.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.operations.JSApplyTypeOperationContext;
import com.intellij.lang.javascript.psi.types.guard.operations.JSDeclaredTypeOperation;
import com.intellij.lang.javascript.psi.types.guard.operations.JSTypeOperation;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The type guard the dialect's handlers factory gives a reference of a .ts file narrows the parameter's declared type
 * (built here: no type evaluator reads it from the declaration) by the truthiness or typeof check on the way to it, in each
 * branch, and by an assignment to it (a compound assignment keeps the type); a reference before any check keeps the declared type.
 * A switch on its typeof narrows in each run of case clauses, a loop's body sees what its end assigns on the next turn, and
 * `a.push(v)` adds v's type to an evolving array. A private brand check `#x in o` narrows o to the class declaring #x, or to
 * the other classes. A name set to null stays null through a check against a number.
 */
class TypeScriptTypeGuardTest {
  @TempDir
  Path dir;

  @Test
  void truthinessCheckNarrowsInEachBranch() {
    // The parameter x is a declaration, not a reference, so the name filter finds four references
    // in source order: the statement before the if, the condition, and one in each branch.
    String text = "function f(x?: string) {\n  x;\n  if (x) {\n    x;\n  }\n  else {\n    x;\n  }\n}\n";
    HostProject project = new HostProject(dir);
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(project), new LightVirtualFile("a.ts", TypeScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    // Built to match `x?: string`, an optional parameter being string | undefined, because
    // narrowed applies the guard to this value and not to the parsed declaration.
    JSType declared = JSCompositeTypeFactory.createUnionType(JSTypeSource.EMPTY_TS, new JSStringType(JSTypeSource.EMPTY_TS),
                                                             new JSUndefinedType(JSTypeSource.EMPTY_TS));
    List<JSReferenceExpression> references = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class).stream()
      .filter(reference -> "x".equals(reference.getText())).toList();
    // x before the check, x checked, x in each branch
    JSReferenceExpression before = references.get(0);
    JSReferenceExpression inThen = references.get(2);
    JSReferenceExpression inElse = references.get(3);

    // For a .ts element the dialect factory gives a TypeScript guard, and the assertion checks
    // that it is not a JavaScriptTypeGuard instance.
    TypeScriptTypeGuard guard = JSDialectSpecificHandlersFactory.forElement(inThen).createTypeGuard(inThen);
    assertFalse(guard instanceof JavaScriptTypeGuard);
    assertEquals("string", narrowed(inThen, declared));
    // an empty string is falsy too
    assertEquals("string | undefined", narrowed(inElse, declared));
    // Compared as an operation rather than applied: with no check between the declaration and this
    // x, the guard's operation equals the DECLARED_TYPE constant.
    assertEquals(JSDeclaredTypeOperation.DECLARED_TYPE,
                 JSDialectSpecificHandlersFactory.forElement(before).createTypeGuard(before).getNarrowedTypeOperations());
  }

  @Test
  void typeofCheckNarrowsInEachBranch() {
    // A true typeof test leaves string from string | number, and the else branch removes string,
    // leaving number.
    String text = "function f(x: string | number) {\n  if (typeof x === 'string') {\n    x;\n  }\n  else {\n    x;\n  }\n}\n";
    HostProject project = new HostProject(dir);
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(project), new LightVirtualFile("b.ts", TypeScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    JSType declared = JSCompositeTypeFactory.createUnionType(JSTypeSource.EMPTY_TS, new JSStringType(JSTypeSource.EMPTY_TS),
                                                             new JSNumberType(JSTypeSource.EMPTY_TS));
    List<JSReferenceExpression> references = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class).stream()
      .filter(reference -> "x".equals(reference.getText())).toList();
    // x checked, x in each branch
    assertEquals("string", narrowed(references.get(1), declared));
    assertEquals("number", narrowed(references.get(2), declared));
  }

  @Test
  void assignmentNarrowsAndCompoundAssignmentKeepsType() {
    String text = "function f(x: string | number, y: string | number, n: number) {\n  x = n;\n  x;\n  y += n;\n  y;\n}\n";
    HostProject project = new HostProject(dir);
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(project), new LightVirtualFile("c.ts", TypeScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    JSType declared = JSCompositeTypeFactory.createUnionType(JSTypeSource.EMPTY_TS, new JSStringType(JSTypeSource.EMPTY_TS),
                                                             new JSNumberType(JSTypeSource.EMPTY_TS));
    // Keeping only references whose parent is an expression statement skips the assignment
    // targets, whose parent is the assignment, and n on the right, so this list is exactly [x, y].
    List<JSReferenceExpression> references = PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class).stream()
      .filter(reference -> reference.getParent() instanceof JSExpressionStatement).toList();
    // x after 'x = n', y after 'y += n' (a string plus a number stays a string)
    assertEquals("number", narrowed(references.get(0), declared));
    assertEquals("string | number", narrowed(references.get(1), declared));
  }

  @Test
  void typeofSwitchNarrowsInEachRunOfClauses() {
    String text = "function f(x: string | number | boolean) {\n  switch (typeof x) {\n    case 'string': x; break;\n" +
                  "    case 'number':\n    case 'boolean': x;\n  }\n}\n";
    // The discriminant `typeof x` is not a statement of its own, so only the two bare `x;` in the
    // clauses are picked.
    List<JSReferenceExpression> references = statementReferences(parse("d.ts", text));
    JSType declared = JSCompositeTypeFactory.createUnionType(JSTypeSource.EMPTY_TS, new JSStringType(JSTypeSource.EMPTY_TS),
                                                             new JSNumberType(JSTypeSource.EMPTY_TS), new JSBooleanType(JSTypeSource.EMPTY_TS));
    // the break keeps the first clause's x from falling through into the next run
    assertEquals("string", narrowed(references.get(0), declared));
    // The 'number' clause is empty and falls through to 'boolean', so both typeof outcomes reach
    // this x.
    assertEquals("number | boolean", narrowed(references.get(1), declared));
  }

  @Test
  void loopBodySeesAssignmentAtItsEnd() {
    // Only `x;` in the loop body is a bare statement; the condition c and both assignment targets
    // are skipped.
    String text = "function f(x: string | number, s: string, n: number, c: boolean) {\n  x = s;\n  while (c) {\n    x;\n    x = n;\n  }\n}\n";
    List<JSReferenceExpression> references = statementReferences(parse("e.ts", text));
    JSType declared = JSCompositeTypeFactory.createUnionType(JSTypeSource.EMPTY_TS, new JSStringType(JSTypeSource.EMPTY_TS),
                                                             new JSNumberType(JSTypeSource.EMPTY_TS));
    // On the first turn x holds string from `x = s`, and on later turns it holds number from `x =
    // n` at the body's end, so the two join as string | number.
    assertEquals("string | number", narrowed(references.get(0), declared));
  }

  @Test
  void pushAddsElementTypeToEvolvingArray() {
    // In `a.push(n);` the reference a is the qualifier of a.push, so only the final `a;` is
    // picked.
    List<JSReferenceExpression> references = statementReferences(parse("f.ts", "function f(n: number) {\n  let a = [];\n  a.push(n);\n  a;\n}\n"));
    // any[] is passed as the declared type of the empty literal; the push of n, a number, makes
    // the array evolve to number[] by the time a is read.
    assertEquals("number[]", narrowed(references.get(0), new JSArrayTypeImpl(JSAnyType.get(JSTypeSource.EMPTY_TS), JSTypeSource.EMPTY_TS)));
  }

  @Test
  void privateBrandCheckNarrowsToDeclaringClass() {
    // Picked references are the `o;` in the then branch (0) and in the else branch (1); the o
    // inside `#x in o` has the binary expression as its parent.
    String text = "class A {\n  #x = 1;\n  static f(o: A | B) {\n    if (#x in o) {\n      o;\n    }\n    else {\n      o;\n    }\n  }\n}\n" +
                  "class B {\n  y = 1;\n}\nclass C extends A {\n}\n";
    List<JSReferenceExpression> references = statementReferences(parse("g.ts", text));
    // Here the declared type is read from the element o resolves to, the parameter typed A | B.
    JSType declared = JSResolveUtil.getElementJSType(references.get(0).resolve());
    assertEquals("A | B", declared.getTypeText());
    assertEquals("A", narrowed(references.get(0), declared));
    assertEquals("B", narrowed(references.get(1), declared));
    // a subclass has A's #x; a number has no members of A
    List<JSClass> classes = List.copyOf(PsiTreeUtil.findChildrenOfType(references.get(0).getContainingFile(), JSClass.class));
    // Classes come back in file order, so index 0 is A, 1 is B and 2 is C, which extends A.
    JSType a = classes.get(0).getJSType();
    assertTrue(TypeScriptTypeRelations.isTypeDerivedFrom(classes.get(2).getJSType(), a, references.get(0)));
    assertFalse(TypeScriptTypeRelations.isTypeDerivedFrom(new JSNumberType(JSTypeSource.EMPTY_TS), a, references.get(0)));
  }

  @Test
  void checkAgainstANumberKeepsNull() {
    List<JSReferenceExpression> references = statementReferences(parse("i.ts", "function f() {\n  let x = null;\n  if (x != 5) {\n    x;\n  }\n}\n"));
    // Equality with a one-element set means the inequality check against 5 neither drops the
    // inferred-null decoration nor adds another.
    assertEquals(Set.of(JSDecoratedType.TypeDecoration.INFERRED_NULL), JSTypeGuardChecker.getDecoratorsForExpression(references.get(0)));
  }

  /**
   * Wraps the text in an in-memory LightVirtualFile of TypeScript file type under a new
   * HostProject rooted at the temp directory, then creates the PSI file with TypeScript's parser
   * definition.
   */
  private PsiFile parse(String name, String text) {
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile(name, TypeScriptFileType.INSTANCE, text), false);
    return LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
  }

  /**
   * Keeps references that are the whole expression of a statement, the bare `x;` lines, in tree
   * order, so list indexes follow source order.
   */
  private static List<JSReferenceExpression> statementReferences(PsiFile file) {
    return PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class).stream()
      .filter(reference -> reference.getParent() instanceof JSExpressionStatement).toList();
  }

  /**
   * The guard yields a type operation, not a type; applying it with a context holding the
   * reference and the caller's declared type gives the narrowed type.
   */
  private static String narrowed(JSReferenceExpression reference, JSType declared) {
    JSTypeOperation operation = JSDialectSpecificHandlersFactory.forElement(reference).createTypeGuard(reference).getNarrowedTypeOperations();
    return operation.apply(new JSApplyTypeOperationContext(reference, declared)).getTypeText();
  }
}
