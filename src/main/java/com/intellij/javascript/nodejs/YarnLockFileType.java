/*
 * Defines the yarn.lock file type as a single shared INSTANCE. Highlighting comes from a simple
 * custom syntax table with three keywords and "#" line comments, built once per instance.
 */
package com.intellij.javascript.nodejs;

import com.intellij.ide.highlighter.custom.SyntaxTable;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.fileTypes.impl.CustomSyntaxTableFileType;

import icons.JavaScriptLanguageIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class YarnLockFileType implements CustomSyntaxTableFileType {
  public static final YarnLockFileType INSTANCE = new YarnLockFileType();
  @NotNull
  private final SyntaxTable mySyntaxTable = createSyntaxTable();

  private static @NotNull SyntaxTable createSyntaxTable() {
    final SyntaxTable syntaxTable = new SyntaxTable();
    syntaxTable.addKeyword1("version");
    syntaxTable.addKeyword1("resolved");
    syntaxTable.addKeyword1("dependencies");
    syntaxTable.setLineComment("#");
    // A "#" counts as a comment only at the start of a line, so a "#" later in a line stays
    // ordinary text.
    syntaxTable.lineCommentOnlyAtStart = true;
    return syntaxTable;
  }

  private YarnLockFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "yarn.lock";
  }

  @Override
  public @NotNull String getDescription() {
    return JavaScriptBundle.message("filetype.yarn.lock.description");
  }

  @Override
  public @Nls @NotNull String getDisplayName() {
    return JavaScriptBundle.message("filetype.yarn.lock.display.name");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    // The default extension is the whole file name, the same string as getName.
    return "yarn.lock";
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.Nodejs.Yarn;
  }

  @Override
  public boolean isBinary() {
    return false;
  }

  @Override
  public @NotNull SyntaxTable getSyntaxTable() {
    return mySyntaxTable;
  }
}
