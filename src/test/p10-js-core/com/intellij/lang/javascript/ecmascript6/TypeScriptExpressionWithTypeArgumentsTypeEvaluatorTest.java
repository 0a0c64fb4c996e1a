/*
 * Each test parses a TypeScript source into an in-memory file and takes the expression of every
 * top-level expression statement, in source order. It then runs each expression through the
 * complete type evaluator and compares the list of type texts the evaluator reports. Function
 * declarations are not expression statements, so index 0 is always the first bare expression, such
 * as f<string>. A fitting argument list shows up as a signature with no type parameters left. An
 * argument list that does not fit shows up as the untouched generic signature.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSCompleteTypeEvaluationProcessor;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The type of an instantiation expression ({@code f<string>}) as the TypeScript type evaluator gives it: the
 * function's type with the type arguments put in for its type parameters, or the function's own type where they don't fit.
 */
class TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTest {
  /**
   * JUnit fills this directory before each test; parseStatements roots a HostProject in it only to
   * obtain a PsiManager, since the file itself stays in memory.
   */
  @TempDir
  Path dir;

  @Test
  void typeArgumentsArePutInForTheTypeParameters() {
    String text = "function f<T>(x: T): T { return x; }\nfunction h<A, B = boolean>(a: A, b: B): B { return b; }\nf<string>;\nh<number>;\n";
    List<JSExpression> expressions = parseStatements(text);
    assertEquals(List.of("(x: string) => string"), evaluate(expressions.get(0)));
    // h gets one argument for two type parameters: A becomes number and B falls back to its
    // default boolean, so both b and the return type print as boolean.
    assertEquals(List.of("(a: number, b: boolean) => boolean"), evaluate(expressions.get(1)));
  }

  @Test
  void typeArgumentsThatDoNotFitLeaveTheFunctionType() {
    String text = "function f<T>(x: T): T { return x; }\nfunction g<T extends number>(x: T): T { return x; }\nf<string, number>;\ng<string>;\n";
    List<JSExpression> expressions = parseStatements(text);
    // Two arguments for a function with one type parameter are too many, so f keeps its generic
    // signature.
    assertEquals(List.of("<T>(x: T) => T"), evaluate(expressions.get(0)));
    // string does not satisfy the constraint extends number, so g keeps its generic signature.
    assertEquals(List.of("<T extends number>(x: T) => T"), evaluate(expressions.get(1)));
  }

  @Test
  void aTypeArgumentNarrowerThanItsConstraintFits() {
    List<JSExpression> expressions = parseStatements("function g<T extends string>(x: T): T { return x; }\ng<'a'>;\n");
    // The literal type 'a' is assignable to string, so it replaces T everywhere; the type text
    // prints it in double quotes.
    assertEquals(List.of("(x: \"a\") => \"a\""), evaluate(expressions.get(0)));
  }

  /**
   * Builds the file with the parser definition registered for the TypeScript language on a
   * LightVirtualFile, so nothing is written to disk and the file name only sets the extension.
   */
  private List<JSExpression> parseStatements(String text) {
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile("a.ts", TypeScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    List<JSExpression> expressions = new ArrayList<>();
    for (JSExpressionStatement statement : PsiTreeUtil.getChildrenOfTypeAsList(file, JSExpressionStatement.class)) {
      expressions.add(statement.getExpression());
    }
    return expressions;
  }

  /**
   * Records each reported type's text in the order the evaluator reports it; a type passed through
   * processAdditionalType gets the prefix 'additional ', so any such type would break the
   * single-element lists the tests expect.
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
