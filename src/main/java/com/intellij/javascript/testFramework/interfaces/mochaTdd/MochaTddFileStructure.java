/*
 * Indexes the Mocha TDD suites and tests of one JavaScript or TypeScript file so they can be found
 * by name path, by text range or by identifier leaf. The constructor keeps only the top-level
 * suites. It then walks them once, mapping the identifier leaf of each suite's and test's PSI
 * element to its node. Leaf lookups go through that map, while name and range lookups walk the
 * suite tree. A found node becomes a JsTestElementPath by climbing its parents to build the suite
 * names from outermost to innermost.
 */
package com.intellij.javascript.testFramework.interfaces.mochaTdd;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.intellij.javascript.testFramework.AbstractTestFileStructure;
import com.intellij.javascript.testFramework.JsTestElementPath;
import com.intellij.javascript.testFramework.util.JsPsiUtils;
import com.intellij.javascript.testFramework.util.JsTestFqn;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MochaTddFileStructure extends AbstractTestFileStructure {

  /**
   * Immutable list of top-level suites only; any other element passed to the constructor is
   * dropped.
   */
  private final List<MochaTddSuite> myChildren;
  /**
   * Keys are compared by reference rather than equals, so a lookup succeeds only with the exact
   * leaf instance registered here. Registering the same leaf twice keeps the later node.
   */
  private final Map<PsiElement, AbstractMochaTddElement> myLeafElementToInfoMap = new IdentityHashMap<>();

  public MochaTddFileStructure(@NotNull JSFile jsFile, @NotNull List<AbstractMochaTddElement> children) {
    super(jsFile);
    // Filtering must come first because registration walks myChildren.
    myChildren = filterSuites(children);

    for (MochaTddSuite child : myChildren) {
      registerRecursively(child);
    }
  }

  public void forEachTest(@NotNull Consumer<MochaTddTest> testConsumer) {
    for (MochaTddSuite child : myChildren) {
      child.forEachTest(testConsumer);
    }
  }

  private static @NotNull List<MochaTddSuite> filterSuites(@NotNull List<AbstractMochaTddElement> children) {
    // Empty input returns the shared empty list. Otherwise anything that isn't a MochaTddSuite is
    // discarded, e.g. [suite A, test t, suite B] becomes [A, B].
    return children.isEmpty()
           ? ImmutableList.of()
           : ImmutableList.copyOf(Iterables.filter(children, MochaTddSuite.class));
  }

  @Override
  public boolean isEmpty() {
    // The structure is empty unless some top-level suite has at least one child, so a file holding
    // only empty suites counts as empty.
    if (!myChildren.isEmpty()) {
      for (MochaTddSuite child : myChildren) {
        if (!child.getChildren().isEmpty()) {
          return false;
        }
      }
    }
    return true;
  }

  public @NotNull List<MochaTddSuite> getTopLevelSuites() {
    return myChildren;
  }

  /**
   * True as soon as one top-level suite is declared by a TypeScript class rather than a call.
   */
  public boolean hasMochaTypeScriptDeclarations() {
    for (MochaTddSuite child : myChildren) {
      if (child.getEnclosingPsiElement() instanceof TypeScriptClass) {
        return true;
      }
    }
    return false;
  }

  /**
   * Resolves names from the outermost suite inward. For example, ["A","B"] with test "t" finds
   * top-level A, then its child B, then B's test t, and returns t's PSI element; a null testName
   * returns B's own element. Any missing step yields null.
   */
  public @Nullable PsiElement findPsiElement(@NotNull List<String> suiteNames, @Nullable String testName) {
    if (suiteNames.isEmpty()) return null;

    String firstSuiteName = suiteNames.get(0);
    MochaTddSuite currentSuite = null;
    for (MochaTddSuite suite : myChildren) {
      // With duplicate top-level names, the first match wins.
      if (suite.getName().equals(firstSuiteName)) {
        currentSuite = suite;
        break;
      }
    }
    if (currentSuite == null) return null;
    for (int i = 1; i < suiteNames.size(); i++) {
      currentSuite = currentSuite.findSuiteByName(suiteNames.get(i));
      if (currentSuite == null) return null;
    }
    if (testName != null) {
      MochaTddTest test = currentSuite.findTestByName(testName);
      return test == null ? null : test.getEnclosingPsiElement();
    }
    return currentSuite.getEnclosingPsiElement();
  }

  @Override
  public @Nullable PsiElement findPsiElement(@NotNull JsTestFqn testFqn) {
    return findPsiElement(testFqn.getSuitNames(), testFqn.getTestName());
  }

  public @Nullable AbstractMochaTddElement findDeepestElementContainingElement(@NotNull TextRange textRange) {
    // Suites are tried in order, and the first one holding the range decides the result.
    for (MochaTddSuite suite : myChildren) {
      AbstractMochaTddElement result = suite.findDeepestElementContainingRange(textRange);
      if (result != null) return result;
    }
    return null;
  }

  @Override
  public @Nullable JsTestElementPath findTestElementPath(@NotNull TextRange range) {
    return toTestElementPath(findDeepestElementContainingElement(range));
  }

  @Override
  public @Nullable JsTestElementPath findTestElementPath(@NotNull PsiElement testIdentifierLeafElement) {
    // Only leaves registered at construction are found; any other PSI element gives null.
    return toTestElementPath(myLeafElementToInfoMap.get(testIdentifierLeafElement));
  }

  @Override
  public List<MochaTddSuite> getChildren() {
    return myChildren;
  }

  private static @Nullable JsTestElementPath toTestElementPath(@Nullable AbstractMochaTddElement element) {
    if (element == null) return null;

    MochaTddSuite suite;
    String testName;
    PsiElement psiElement;
    // A suite yields a path with no test name that ends at the suite itself, while a test's path
    // starts from its parent suite.
    if (element instanceof MochaTddSuite) {
      suite = (MochaTddSuite)element;
      testName = null;
      psiElement = suite.getEnclosingPsiElement();
    }
    else {
      MochaTddTest test = (MochaTddTest)element;
      suite = element.getParent();
      testName = element.getName();
      psiElement = test.getEnclosingPsiElement();
    }
    List<String> suites = new SmartList<>();
    // Names are collected innermost first and then reversed, so test t in B inside A gives
    // ["A","B"].
    while (suite != null) {
      suites.add(suite.getName());
      suite = suite.getParent();
    }
    Collections.reverse(suites);
    return new JsTestElementPath(suites, testName, psiElement);
  }

  /**
   * A suite registers itself before its children; nested suites recurse, and tests register
   * directly.
   */
  private void registerRecursively(@NotNull MochaTddSuite suite) {
    register(suite.getEnclosingPsiElement(), suite);
    for (AbstractMochaTddElement element : suite.getChildren()) {
      if (element instanceof MochaTddSuite) {
        registerRecursively((MochaTddSuite)element);
      }
      else {
        register(element.getEnclosingPsiElement(), element);
      }
    }
  }

  private void register(@NotNull PsiElement psiElement, @NotNull AbstractMochaTddElement element) {
    // Call-based declarations are keyed by the method-name leaf, and classes and functions by
    // their name identifier. Other PSI kinds are not registered, so they can't be found by leaf.
    if (psiElement instanceof JSCallExpression) {
      JSCallExpression callExpression = (JSCallExpression)psiElement;
      PsiElement identifierLeafElement = JsPsiUtils.getMethodNameLeafElement(callExpression);
      if (identifierLeafElement != null) myLeafElementToInfoMap.put(identifierLeafElement, element);
    }
    else if (psiElement instanceof TypeScriptClass) {
      PsiElement identifierElement = ((TypeScriptClass)psiElement).getNameIdentifier();
      if (identifierElement != null) myLeafElementToInfoMap.put(toLeafElement(identifierElement), element);
    }
    else if (psiElement instanceof TypeScriptFunction) {
      PsiElement identifierElement = ((TypeScriptFunction)psiElement).getNameIdentifier();
      if (identifierElement != null) myLeafElementToInfoMap.put(toLeafElement(identifierElement), element);
    }
  }

  private static @NotNull PsiElement toLeafElement(@NotNull PsiElement psiElement) {
    // The child covering exactly the same text range becomes the key, so it matches the leaf
    // callers pass in. If no child matches, the element itself is used.
    if (psiElement instanceof JSReferenceExpression/* it isn't leaf element, but let's find its inner leaf Identifier */) {

      for (PsiElement child : psiElement.getChildren()) {
        if (child.getTextRange().equals(psiElement.getTextRange())) return child;
      }
    }

    return psiElement;
  }
}
