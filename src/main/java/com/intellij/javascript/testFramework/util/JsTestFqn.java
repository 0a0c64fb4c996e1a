package com.intellij.javascript.testFramework.util;

import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTestFileType;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fully qualified name of a test or suite: suite names from the outermost, optionally followed by
 * the test name.
 */
public class JsTestFqn {
  private final JSTestFileType myType;
  private final List<String> myNames;

  private final boolean myIsSuit;

  /**
   * @deprecated use {@link JsTestFqn#JsTestFqn(JSTestFileType, List, String)}
   * or {@link JsTestFqn#JsTestFqn(JSTestFileType, List, boolean)} instead
   */
  @Deprecated(forRemoval = true)
  public JsTestFqn(@NotNull JSTestFileType type, @NotNull List<String> names) {
    this(type, names, false);
  }

  /**
   * A fully qualified name of the test structure element (test suite or test)
   *
   * @param type  test file type
   * @param suites a sequence of suite names (describe/suite/context blocks)
   * @param testName a test spec name (test/it/specify block)
   */
  public JsTestFqn(@NotNull JSTestFileType type, @NotNull List<String> suites, @Nullable String testName) {
    // A null test name makes this a suite FQN whose last name is the innermost suite.
    this(type, concatSuitesAndSpec(suites, testName), testName == null);
  }

  /**
   * @param isSuit true if the last element in {@code names} is a name of suite
   */
  public JsTestFqn(@NotNull JSTestFileType type, @NotNull List<String> names, boolean isSuit) {
    myType = type;
    // The list is kept as given, not copied.
    myNames = names;
    myIsSuit = isSuit;
  }


  public @NotNull String getPresentableName() {
    return getPresentableName(myNames);
  }

  public @Nullable PsiElement findNavigationElement(@NotNull JSFile file) {
    if (myType == JSTestFileType.JASMINE) {
      JasmineFileStructure jasmineFileStructure = JasmineFileStructureBuilder.getInstance().buildTestFileStructure(file);
      return jasmineFileStructure.findPsiElement(this);
    }
    return null;
  }

  public @NotNull JSTestFileType getType() {
    return myType;
  }

  /**
   * path like: describe name..., it name/suite name
   */
  public @NotNull List<String> getNames() {
    return myNames;
  }

  /**
   * path of describe blocks names
   */
  public @NotNull List<String> getSuitNames() {
    // For a test the last name is dropped; with an empty names list and isSuit false, subList(0,
    // -1) throws.
    return myIsSuit ? myNames : myNames.subList(0, myNames.size() - 1);
  }

  /**
   * last name in the path
   */
  public @Nullable String getTestName() {
    // Returns null for a suite, and also for a test with no names.
    return myIsSuit ? null : ContainerUtil.getLastItem(myNames);
  }

  public static @NotNull @NlsSafe String getPresentableName(@NotNull List<String> names) {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (String name : names) {
      // No separator before a name that already starts with a dot, so ["A", ".b"] gives "A.b"
      // rather than "A..b".
      if (!first && !name.startsWith(".")) {
        result.append(".");
      }
      first = false;
      result.append(name);
    }
    return result.toString();
  }

  private static @NotNull List<String> concatSuitesAndSpec(@NotNull List<String> suites, @Nullable String specName) {
    // A null spec name adds nothing, leaving only the suites.
    return ContainerUtil.concat(suites, ContainerUtil.createMaybeSingletonList(specName));
  }
}
