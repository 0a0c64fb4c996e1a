package com.intellij.javascript.testFramework.jasmine;

import com.intellij.javascript.testFramework.AbstractTestFileStructure;
import com.intellij.javascript.testFramework.JsTestElementPath;
import com.intellij.javascript.testFramework.util.JsPsiUtils;
import com.intellij.javascript.testFramework.util.JsTestFqn;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The describe/it tree of one file: top-level suites and tests in the order they are written.
 */
public class JasmineFileStructure extends AbstractTestFileStructure {
  private final List<AbstractJasmineElement> myChildren = new ArrayList<>();
  /**
   * Keyed by identity: lookups pass the exact name leaf (the "it" of it(...)) that was registered.
   */
  private final Map<PsiElement, AbstractJasmineElement> myLeafElementToInfoMap = new IdentityHashMap<>();

  public JasmineFileStructure(@NotNull JSFile jsFile) {
    super(jsFile);
  }

  void addChild(@NotNull AbstractJasmineElement child) {
    myChildren.add(child);
  }

  void register(@NotNull AbstractJasmineElement element) {
    PsiElement leaf = JsPsiUtils.getMethodNameLeafElement(element.getEnclosingCallExpression());
    if (leaf != null) {
      myLeafElementToInfoMap.put(leaf, element);
    }
  }

  @Override
  public boolean isEmpty() {
    return myChildren.isEmpty();
  }

  @Override
  public @NotNull List<AbstractJasmineElement> getChildren() {
    return myChildren;
  }

  /**
   * Walks the suite names from the top, taking the first suite of each name; then the test of that name in the innermost
   * suite, or the suite itself when the test name is null. Null when a name is not found or both are empty.
   */
  public @Nullable AbstractJasmineElement findJasmineElement(@NotNull List<String> suiteNames, @Nullable String testName) {
    List<AbstractJasmineElement> level = myChildren;
    AbstractJasmineElement found = null;
    for (String suiteName : suiteNames) {
      found = findByName(level, suiteName, true);
      if (found == null) return null;
      level = found.getChildren();
    }
    if (testName != null) {
      return findByName(level, testName, false);
    }
    return found;
  }

  private static @Nullable AbstractJasmineElement findByName(@NotNull List<AbstractJasmineElement> elements, @NotNull String name,
                                                             boolean suite) {
    for (AbstractJasmineElement element : elements) {
      if (element instanceof JasmineSuiteStructure == suite && element.getName().equals(name)) {
        return element;
      }
    }
    return null;
  }

  @Override
  public @Nullable PsiElement findPsiElement(@NotNull JsTestFqn testFqn) {
    AbstractJasmineElement element = findJasmineElement(testFqn.getSuitNames(), testFqn.getTestName());
    return element != null ? element.getEnclosingPsiElement() : null;
  }

  @Override
  public @Nullable JsTestElementPath findTestElementPath(@NotNull PsiElement testIdentifierLeafElement) {
    return toTestElementPath(myLeafElementToInfoMap.get(testIdentifierLeafElement));
  }

  @Override
  public @Nullable JsTestElementPath findTestElementPath(@NotNull TextRange textRange) {
    return toTestElementPath(findDeepestElementContaining(myChildren, textRange));
  }

  private static @Nullable AbstractJasmineElement findDeepestElementContaining(@NotNull List<AbstractJasmineElement> elements,
                                                                                @NotNull TextRange textRange) {
    for (AbstractJasmineElement element : elements) {
      if (element.getEnclosingPsiElement().getTextRange().contains(textRange)) {
        AbstractJasmineElement deeper = findDeepestElementContaining(element.getChildren(), textRange);
        return deeper != null ? deeper : element;
      }
    }
    return null;
  }

  /**
   * A suite gives its own chain of suite names and no test name; a test gives its suites' chain and its name.
   */
  private static @Nullable JsTestElementPath toTestElementPath(@Nullable AbstractJasmineElement element) {
    if (element == null) return null;
    String testName = element instanceof JasmineSpecStructure ? element.getName() : null;
    JasmineSuiteStructure suite = element instanceof JasmineSuiteStructure ? (JasmineSuiteStructure)element : element.getParent();
    List<String> suites = new ArrayList<>();
    for (; suite != null; suite = suite.getParent()) {
      suites.add(suite.getName());
    }
    Collections.reverse(suites);
    return new JsTestElementPath(suites, testName, element.getEnclosingPsiElement());
  }
}
