/*
 * Supplies GithubProjectGenerator with the repository h5bp/html5-boilerplate, the tag v8.0.0 and
 * its dist folder. These become the archive URL and the folder copied into the new project.
 */
package com.intellij.lang.javascript.boilerplate;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Makes a project of HTML5 Boilerplate's distribution folder.
 */
public class Html5BoilerplateProjectGenerator extends GithubProjectGenerator {
  @Override
  public @NlsSafe @NotNull String getName() {
    return "HTML5 Boilerplate";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Html;
  }

  @Override
  protected @NotNull String getUserName() {
    return "h5bp";
  }

  @Override
  protected @NotNull String getRepositoryName() {
    return "html5-boilerplate";
  }

  @Override
  protected @NotNull String getTag() {
    // Changing the tag changes both the archive fetched and the top folder inside it. getFolder
    // must still exist under the new tag, or unpack throws.
    return "v8.0.0";
  }

  @Override
  protected @NotNull String getFolder() {
    return "dist";
  }
}
