/*
 * Turns test name paths into an anchored JavaScript regular expression string that selects tests.
 * Plain name lists become JSTestNamePattern lists, and each pattern's ranges are rendered as
 * escaped literal text or a ".*" wildcard. A JSTestNamePatternComponentJoiner combines the
 * fragments of one path, and several paths are alternated inside one group. buildTestNamesPattern
 * first tries to resolve the names against the Jasmine structure of the test file inside a read
 * action, and falls back to plain literals when the file or element cannot be found. Suite
 * patterns stay open at the end, so tests nested under the suite also match.
 */
package com.intellij.javascript.testing;

import com.intellij.javascript.testFramework.jasmine.AbstractJasmineElement;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.javascript.testFramework.util.JSTestNamePattern;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTestRunnerUtil {

  private JSTestRunnerUtil() {}

  @NotNull
  public static String getTestPattern(@NotNull List<String> testNames,
                                      boolean isSuite) {
    // A single path is wrapped as a one-element collection, so it goes through the same join and
    // anchoring as many paths.
    return getTestNamesPattern(Collections.singletonList(JSTestNamePattern.toLiteralList(testNames)), isSuite);
  }

  @NotNull
  public static String getTestsPattern(@NotNull Collection<List<String>> testNamesCollection,
                                       boolean isSuite) {
    return getTestNamesPattern(ContainerUtil.map(testNamesCollection, names -> JSTestNamePattern.toLiteralList(names)), isSuite);
  }

  @NotNull
  public static String getTestsPattern(@NotNull Collection<List<String>> testNamesCollection,
                                       @NotNull JSTestNamePatternComponentJoiner testNamePatternComponentJoiner,
                                       boolean isSuite) {
    return getTestNamesPattern(
      ContainerUtil.map(testNamesCollection, names -> JSTestNamePattern.toLiteralList(names)), testNamePatternComponentJoiner, isSuite);
  }

  @NotNull
  public static String getTestNamesPattern(@NotNull Collection<List<JSTestNamePattern>> testNamesCollection, boolean isSuite) {
    // Uses a default JSTestNamePatternComponentJoiner when the caller supplies none.
    return getTestNamesPattern(testNamesCollection, new JSTestNamePatternComponentJoiner(), isSuite);
  }

  @NotNull
  public static String getTestNamesPattern(@NotNull Collection<List<JSTestNamePattern>> testNamesCollection,
                                           @NotNull JSTestNamePatternComponentJoiner testComponentJoiner,
                                           boolean isSuite) {
    // drop duplicate test paths while keeping their order
    Collection<List<JSTestNamePattern>> testNamesSet = testNamesCollection.size() > 1 ? new LinkedHashSet<>(testNamesCollection)
                                                                                     : testNamesCollection;
    // Each name becomes a regex fragment through createPattern, and the joiner merges the
    // fragments of one path into one string per path.
    List<String> results = ContainerUtil.map(testNamesSet, testNames -> testComponentJoiner.join(
      ContainerUtil.map(testNames, name -> createPattern(name)), isSuite
    ));

    if (results.isEmpty()) {
      // a pattern that matches nothing
      return "$^";
    }

    // For the results "a" and "b", this gives "(a|b)" and finally "^(a|b)$". With isSuite set, it
    // gives "^(a|b)", which also matches longer names that start with a suite name.
    String pattern = results.size() == 1 ? results.get(0)
                                         : "(" + StringUtil.join(results, "|") + ")";
    return "^" + pattern + (isSuite ? "" : "$");
  }

  @NotNull
  private static String createPattern(@NotNull JSTestNamePattern namePattern) {
    StringBuilder builder = new StringBuilder();
    // Literal ranges are escaped, and every other range kind becomes ".*". For example, a literal
    // "x.y" followed by a wildcard gives "x\.y.*".
    for (JSTestNamePattern.Range range : namePattern.getRanges()) {
      if (range instanceof JSTestNamePattern.Literal) {
        builder.append(escapeJavaScriptRegexp(((JSTestNamePattern.Literal)range).getLiteral()));
      }
      else {
        builder.append(".*");
      }
    }
    return builder.toString();
  }

  @NotNull
  public static String escapeJavaScriptRegexp(@NotNull String str) {
    // Backslash is first in this set, so it is escaped before the other characters add their own
    // backslashes. "a.b" becomes "a\.b". If the backslash came later, the added backslash would be
    // doubled to give "a\\.b".
    return escapeJavaScriptRegexp(str, "\\.?*+^$[](){}|");
  }

  @NotNull
  public static String escapeJavaScriptRegexp(@NotNull String str, @NotNull String charsToEscape) {
    // Each character is replaced across the whole string in turn, so the order of charsToEscape
    // decides the result when it contains a backslash.
    for (int i = 0; i < charsToEscape.length(); ++i) {
      char ch = charsToEscape.charAt(i);
      str = str.replace(String.valueOf(ch), "\\" + ch);
    }
    return str;
  }

  @NotNull
  public static String buildTestNamesPattern(@NotNull Project project,
                                             @NotNull String testFilePath,
                                             @NotNull List<String> parsedTestNames,
                                             boolean isSuite) {
    return buildTestNamesPattern(project, testFilePath, parsedTestNames, new JSTestNamePatternComponentJoiner(), isSuite);
  }

  @NotNull
  public static String buildTestNamesPattern(@NotNull Project project,
                                             @NotNull String testFilePath,
                                             @NotNull List<String> parsedTestNames,
                                             @NotNull JSTestNamePatternComponentJoiner testNamePatternComponentJoiner,
                                             boolean isSuite) {
    // A null result means the file, its PSI or the matching Jasmine element was not found. The
    // parsed names are then used as exact literals.
    List<JSTestNamePattern> names = findTestNamesPatterns(project, testFilePath, parsedTestNames, isSuite);
    if (names == null) {
      names = JSTestNamePattern.toLiteralList(parsedTestNames);
    }

    return getTestNamesPattern(Collections.singletonList(names), testNamePatternComponentJoiner, isSuite);
  }

  @Nullable
  private static List<JSTestNamePattern> findTestNamesPatterns(@NotNull Project project,
                                                               @NotNull String testFilePath,
                                                               @NotNull List<String> parsedTestNames,
                                                               boolean isSuite) {
    // Reading the virtual file system and PSI needs read access, so the whole lookup runs inside
    // one read action.
    return ReadAction.compute(() -> {
      VirtualFile testFile = LocalFileSystem.getInstance().findFileByPath(testFilePath);
      if (testFile == null) {
        return null;
      }

      JasmineFileStructureBuilder builder = JasmineFileStructureBuilder.getInstance();
      PsiFile psiTestFile = PsiManager.getInstance(project).findFile(testFile);
      // Only JavaScript PSI files carry a Jasmine structure; any other file type falls back to
      // literals.
      if (!(psiTestFile instanceof JSFile)) {
        return null;
      }

      final JasmineFileStructure fileStructure = builder.fetchCachedTestFileStructure((JSFile)psiTestFile);
      AbstractJasmineElement element = fileStructure.findJasmineElement(parsedTestNames, null);
      // The patterns of the resolved element are used in place of the parsed names.
      return element != null ? element.getTestTreePathPatterns() : null;
    });
  }
}
