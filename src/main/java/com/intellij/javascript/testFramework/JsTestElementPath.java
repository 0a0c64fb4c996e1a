package com.intellij.javascript.testFramework;

import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A suite or test in a test file: the suite names from the outermost, the test name (null for a suite) and the PSI element
 * that declares it.
 */
public class JsTestElementPath {
  private final List<String> mySuiteNames;
  private final String myTestName;
  private final PsiElement myTestElement;

  public JsTestElementPath(@NotNull List<String> suiteNames, @Nullable String testName, @NotNull PsiElement testElement) {
    mySuiteNames = suiteNames;
    myTestName = testName;
    myTestElement = testElement;
  }

  public @NotNull List<String> getSuiteNames() {
    return mySuiteNames;
  }

  public @Nullable String getTestName() {
    return myTestName;
  }

  public @NotNull PsiElement getTestElement() {
    return myTestElement;
  }

  /**
   * The suite names followed by the test name, if any.
   */
  public @NotNull List<String> getAllNames() {
    if (myTestName == null) {
      return mySuiteNames;
    }
    List<String> names = new ArrayList<>(mySuiteNames);
    names.add(myTestName);
    return names;
  }

  @Override
  public String toString() {
    return "suites=" + mySuiteNames + ", test=" + myTestName;
  }
}
