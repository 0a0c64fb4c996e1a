package com.intellij.javascript.testing.runScope;

import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * The tests a run configuration runs: the scope kind with the test file, the test directory and the names of the
 * suites down to the suite or test. Immutable; change it through {@link #builder()}.
 */
public final class JsTestRunScope {
  private static final String SCOPE_KIND = "scope-kind";
  private static final String TEST_FILE = "test-file";
  private static final String TEST_DIRECTORY = "test-directory";
  private static final String TEST_NAMES = "test-names";
  private static final String TEST_NAME = "test-name";

  private final JsTestRunScopeKind myKind;
  private final String myTestFilePath;
  private final String myTestDirectoryPath;
  private final List<String> myTestNames;

  private JsTestRunScope(@NotNull Builder builder) {
    myKind = builder.myKind;
    myTestFilePath = builder.myTestFilePath;
    myTestDirectoryPath = builder.myTestDirectoryPath;
    myTestNames = List.copyOf(builder.myTestNames);
  }

  public @NotNull JsTestRunScopeKind getKind() {
    return myKind;
  }

  public @NotNull String getTestFilePath() {
    return myTestFilePath;
  }

  public @NotNull String getTestDirectoryPath() {
    return myTestDirectoryPath;
  }

  /**
   * The names of the enclosing suites, then the suite or test itself.
   */
  public @NotNull List<String> getTestNames() {
    return myTestNames;
  }

  /**
   * The same scope with only the parts its kind uses: no paths or names for all tests, the directory for a directory,
   * the file for a test file, and the file with the names for a suite or test.
   */
  public @NotNull JsTestRunScope normalize() {
    Builder builder = new Builder(myKind);
    if (myKind == JsTestRunScopeKind.DIRECTORY) {
      builder.testDirectoryPath(myTestDirectoryPath);
    }
    else if (myKind != JsTestRunScopeKind.ALL) {
      builder.testFilePath(myTestFilePath);
      if (myKind != JsTestRunScopeKind.TEST_FILE) {
        builder.testNames(myTestNames);
      }
    }
    return builder.build();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JsTestRunScope scope)) return false;
    return myKind == scope.myKind && myTestFilePath.equals(scope.myTestFilePath) &&
           myTestDirectoryPath.equals(scope.myTestDirectoryPath) && myTestNames.equals(scope.myTestNames);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(myKind, myTestFilePath, myTestDirectoryPath, myTestNames);
  }

  public @NotNull Builder builder() {
    return new Builder(myKind).testFilePath(myTestFilePath).testDirectoryPath(myTestDirectoryPath).testNames(myTestNames);
  }

  /**
   * A directory scope needs the directory; file, suite and test scopes the test file; suite and test scopes a name. With
   * {@code checkPathsExist} the directory and file must also exist.
   */
  public void validateForRunConfiguration(boolean checkPathsExist) throws RuntimeConfigurationException {
    if (myKind == JsTestRunScopeKind.DIRECTORY) {
      validatePath(myTestDirectoryPath, "test directory", true, checkPathsExist);
    }
    if (myKind == JsTestRunScopeKind.TEST_FILE || myKind == JsTestRunScopeKind.SUITE || myKind == JsTestRunScopeKind.TEST) {
      validatePath(myTestFilePath, "test file", false, checkPathsExist);
    }
    if (myKind == JsTestRunScopeKind.SUITE && myTestNames.isEmpty()) {
      throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.unspecified.suite.name"));
    }
    if (myKind == JsTestRunScopeKind.TEST && myTestNames.isEmpty()) {
      throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.unspecified.test.name"));
    }
  }

  private static void validatePath(@NotNull String path, @NotNull String pathLabelName, boolean directory, boolean checkExists)
    throws RuntimeConfigurationException {
    if (StringUtil.isEmptyOrSpaces(path)) {
      throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.unspecified", pathLabelName));
    }
    File file = new File(path);
    if (checkExists && !(directory ? file.isDirectory() : file.isFile())) {
      throw new RuntimeConfigurationError(JavaScriptBundle.message("dialog.message.no.such", pathLabelName));
    }
  }

  /**
   * Writes the kind, the paths that are set and the test names as child elements.
   */
  public void writeExternal(@NotNull Element element) {
    element.addContent(new Element(SCOPE_KIND).setText(myKind.name()));
    if (!myTestFilePath.isEmpty()) element.addContent(new Element(TEST_FILE).setText(myTestFilePath));
    if (!myTestDirectoryPath.isEmpty()) element.addContent(new Element(TEST_DIRECTORY).setText(myTestDirectoryPath));
    if (!myTestNames.isEmpty()) {
      Element names = new Element(TEST_NAMES);
      for (String name : myTestNames) {
        names.addContent(new Element(TEST_NAME).setText(name));
      }
      element.addContent(names);
    }
  }

  /**
   * Reads what {@link #writeExternal} wrote; a missing or unknown kind reads as {@link JsTestRunScopeKind#ALL}.
   */
  public static @NotNull JsTestRunScope readExternal(@NotNull Element element) {
    Builder builder = new Builder();
    Element kind = element.getChild(SCOPE_KIND);
    if (kind != null) {
      for (JsTestRunScopeKind value : JsTestRunScopeKind.values()) {
        if (value.name().equals(kind.getText().trim())) builder.kind(value);
      }
    }
    Element testFile = element.getChild(TEST_FILE);
    if (testFile != null) builder.testFilePath(testFile.getText());
    Element testDirectory = element.getChild(TEST_DIRECTORY);
    if (testDirectory != null) builder.testDirectoryPath(testDirectory.getText());
    Element names = element.getChild(TEST_NAMES);
    if (names != null) {
      List<String> testNames = new ArrayList<>();
      for (Element name : names.getChildren(TEST_NAME)) {
        testNames.add(name.getText());
      }
      builder.testNames(testNames);
    }
    return builder.build();
  }

  public static final class Builder {
    private JsTestRunScopeKind myKind;
    private String myTestFilePath = "";
    private String myTestDirectoryPath = "";
    private List<String> myTestNames = List.of();

    public Builder() {
      this(JsTestRunScopeKind.ALL);
    }

    public Builder(@NotNull JsTestRunScopeKind kind) {
      myKind = kind;
    }

    public @NotNull Builder kind(@NotNull JsTestRunScopeKind kind) {
      myKind = kind;
      return this;
    }

    public @NotNull Builder testFilePath(@NotNull String testFilePath) {
      myTestFilePath = testFilePath;
      return this;
    }

    public @NotNull Builder testDirectoryPath(@NotNull String testDirectoryPath) {
      myTestDirectoryPath = testDirectoryPath;
      return this;
    }

    public @NotNull Builder testNames(@NotNull List<String> testNames) {
      myTestNames = List.copyOf(testNames);
      return this;
    }

    public void setKind(@NotNull JsTestRunScopeKind kind) {
      kind(kind);
    }

    public void setTestFilePath(@NotNull String testFilePath) {
      testFilePath(testFilePath);
    }

    public void setTestDirectoryPath(@NotNull String testDirectoryPath) {
      testDirectoryPath(testDirectoryPath);
    }

    public void setTestNames(@NotNull List<String> testNames) {
      testNames(testNames);
    }

    public @NotNull JsTestRunScope build() {
      return new JsTestRunScope(this);
    }
  }
}
