/*
 * Builds the Mocha TDD test tree for a JavaScript or TypeScript file from two sources: unqualified
 * suite(...) and test(...) calls, and, in TypeScript files whose text contains "@suite", top-level
 * classes decorated with @suite whose @test-decorated methods become tests. Call parsing walks
 * top-level statements in execution order and recurses through suite bodies via handleCallExpr and
 * processSuiteBody. These share one flat list in which nested elements are appended after their
 * suite, then moved into it and trimmed off. Decorator-based suites are appended after the
 * call-based ones in the same result list.
 */
package com.intellij.javascript.testFramework.interfaces.mochaTdd;

import com.intellij.javascript.testFramework.AbstractTestFileStructureBuilder;
import com.intellij.javascript.testFramework.util.JsPsiUtils;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSTestFileType;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MochaTddFileStructureBuilder extends AbstractTestFileStructureBuilder<MochaTddFileStructure> {

  private static final String SUITE_NAME = "suite";

  private static final String TEST_NAME = "test";

  /**
   * The builder has no mutable fields, so this one instance serves every caller.
   */
  private static final MochaTddFileStructureBuilder INSTANCE = new MochaTddFileStructureBuilder();

  public static MochaTddFileStructureBuilder getInstance() {
    return INSTANCE;
  }

  @NotNull
  @Override
  public JSTestFileType getJsTestFileType() {
    return JSTestFileType.TDD;
  }

  @NotNull
  @Override
  public MochaTddFileStructure buildTestFileStructure(@NotNull JSFile jsFile) {
    List<AbstractMochaTddElement> children = null;
    // Statement walking is skipped entirely when the helper reports the file cannot hold a global
    // suite call.
    if (JsPsiUtils.mightContainGlobalCall(jsFile, SUITE_NAME, false)) {
      children = new SmartList<>();
      List<JSStatement> statements = JsPsiUtils.listStatementsInExecutionOrder(jsFile);
      for (JSStatement statement : statements) {
        JSCallExpression callExpr = JsPsiUtils.toCallExpressionFromStatement(statement);
        if (callExpr != null) {
          // A null parent marks elements that sit at the top level of the file.
          handleCallExpr(null, callExpr, children);
        }
      }
    }
    // A plain text search for "@suite" avoids walking classes in TypeScript files that never use
    // the decorator.
    if (TypeScriptUtil.TYPESCRIPT_FILE_TYPES.contains(jsFile.getFileType())
        && StringUtil.indexOf(jsFile.getViewProvider().getContents(), '@' + SUITE_NAME) >= 0) {
      if (children == null) {
        children = new SmartList<>();
      }
      collectAttributeBasedStructure(jsFile, children);
    }
    // If neither branch ran, children is still null here and becomes an empty list.
    children = ContainerUtil.notNullize(children);
    return new MochaTddFileStructure(jsFile, children);
  }

  /**
   * Only direct children of the file are checked, so decorated classes nested inside other
   * constructs are not found. A suite takes its name from the decorator argument or else the class
   * name; a class with neither is skipped.
   */
  private static void collectAttributeBasedStructure(@NotNull JSFile file, @NotNull List<AbstractMochaTddElement> structure) {
    for (PsiElement element : file.getChildren()) {
      if (element instanceof TypeScriptClass clazz) {
        ES6Decorator decorator = findDecoratorWithName(clazz, SUITE_NAME);
        if (decorator != null) {
          String className = getNameParameter(decorator);
          if (className == null) {
            className = clazz.getName();
          }
          if (className != null) {
            MochaTddSuite suite = new MochaTddSuite(className, clazz, null);
            structure.add(suite);
            List<AbstractMochaTddElement> children = getSuiteClassChildren(clazz, suite);
            suite.setChildren(children);
          }
        }
      }
    }
  }

  @NotNull
  private static List<AbstractMochaTddElement> getSuiteClassChildren(@NotNull TypeScriptClass clazz, @NotNull MochaTddSuite suite) {
    List<AbstractMochaTddElement> children = new SmartList<>();
    for (JSElement jsElement : clazz.getMembers()) {
      // Only methods with a @test decorator become tests. The @test argument only overrides the
      // method's own name.
      if (jsElement instanceof TypeScriptFunction tsf) {
        ES6Decorator decorator = findDecoratorWithName(tsf, TEST_NAME);
        String testName = decorator != null ? getNameParameter(decorator) : null;
        if (testName == null) {
          testName = tsf.getName();
        }
        // A method is kept only when it has the decorator. For example, @test foo() gives "foo",
        // @test("adds") foo() gives "adds", and an undecorated foo() is skipped even though
        // testName was set.
        if (decorator != null && testName != null) {
          MochaTddTest test = new MochaTddTest(testName, tsf, suite);
          children.add(test);
        }
      }
    }
    return children;
  }

  @Nullable
  private static ES6Decorator findDecoratorWithName(@NotNull JSAttributeListOwner owner, @NotNull String name) {
    return ES6PsiUtil.findDecoratorByName(owner, name);
  }

  @Nullable
  private static String getNameParameter(@NotNull ES6Decorator decorator) {
    // Only the call form, as in @suite("Name"), has arguments. A bare @suite yields null, so
    // callers fall back to the declared name.
    JSCallExpression callExpression = ObjectUtils.tryCast(decorator.getExpression(), JSCallExpression.class);
    if (callExpression != null) {
      JSExpression element = ArrayUtil.getFirstElement(callExpression.getArguments());
      if (element != null) {
        return JsPsiUtils.getPrettyText(element);
      }
    }
    return null;
  }

  private void handleCallExpr(
    @Nullable
    MochaTddSuite parentSuite,
    @NotNull
    JSCallExpression callExpr,
    @NotNull
    List<AbstractMochaTddElement> children
  ) {
    JSReferenceExpression methodRefExpr = ObjectUtils.tryCast(callExpr.getMethodExpression(), JSReferenceExpression.class);
    // Qualified calls such as obj.suite(...) are ignored; only bare suite(...) or test(...) match.
    if (methodRefExpr != null && methodRefExpr.getQualifier() == null) {
      JSExpression[] arguments = callExpr.getArguments();
      final int argc = arguments.length;
      String methodName = methodRefExpr.getReferenceName();
      // A suite needs exactly a name and a body argument.
      if (argc == 2 && SUITE_NAME.equals(methodName)) {
        String suiteName = JsPsiUtils.getPrettyText(arguments[0]);
        if (suiteName != null) {
          JSFunctionExpression testDefinitions = JsPsiUtils.extractFunctionExpression(arguments[1]);
          if (testDefinitions == null) {
            // For example, a top-level suite("x", cb) with nothing found before it in util.js is
            // dropped, while the same call in a.test.js becomes an empty suite.
            if (parentSuite == null && children.isEmpty() && !isTestLikeFileName(callExpr.getContainingFile().getName())) {
              // for an empty suite without parent suite in a non-*.test.* file we will assume that something odd is being executed
              // prevent false-positive
              return;
            }
          }
          MochaTddSuite suite = new MochaTddSuite(suiteName, callExpr, parentSuite);
          children.add(suite);

          // nested elements are appended after the suite, then moved into it
          int suiteInd = children.size() - 1;
          // Nested suites trim their own descendants, so after this call only this suite's direct
          // children follow it in the list.
          processSuiteBody(suite, testDefinitions, children);
          // Recursion must never disturb entries up to and including this suite, or the
          // index-based slicing below would attach the wrong elements.
          if (children.get(suiteInd) != suite) {
            throw new AssertionError("Cannot find self in list");
          }
          // For example, with [A, B] and B at index 1, processing appends t1 and t2, giving [A, B,
          // t1, t2]. The slice from 2 to 4 becomes B's children.
          suite.setChildren(children.subList(suiteInd + 1, children.size()));
          // Removing from the end restores the list to [A, B], so only B stays at this level.
          while (suiteInd + 1 != children.size()) {
            children.remove(children.size() - 1);
          }
        }
      }

      // Test calls take two or three arguments, with the name always first.
      if (argc == 2 || argc == 3) {
        if (TEST_NAME.equals(methodName)) {
          String testName = JsPsiUtils.getPrettyText(arguments[0]);
          if (testName != null) {
            MochaTddTest test = new MochaTddTest(testName, callExpr, parentSuite);
            children.add(test);
          }
        }
      }
    }
  }

  private static boolean isTestLikeFileName(@NotNull String filename) {
    // This is a plain substring match: "a.test.js" qualifies, but "test.js" does not.
    return filename.contains(".test.");
  }

  private void processSuiteBody(
    @NotNull
    MochaTddSuite suite,
    @Nullable
    JSFunctionExpression specDefinitions,
    @NotNull
    List<AbstractMochaTddElement> children
  ) {
    // A missing body, or one with no block, leaves the suite without children.
    JSBlockStatement blockStatement = specDefinitions != null ? specDefinitions.getBlock() : null;
    if (blockStatement != null) {
      for (JSSourceElement statement : blockStatement.getStatementListItems()) {
        // Items that are not statements are cast to null before conversion. Only items that yield
        // a call expression are handled.
        JSCallExpression callExpr = JsPsiUtils.toCallExpressionFromStatement(ObjectUtils.tryCast(statement, JSStatement.class));
        if (callExpr != null) {
          handleCallExpr(suite, callExpr, children);
        }
      }
    }
  }
}
