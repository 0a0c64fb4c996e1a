/*
 * Fills in the project generator's GitHub coordinates for Bootstrap: the repository owner and
 * name, a pinned release tag and the dist folder inside it. It also supplies the display name and
 * an HTML file icon.
 */
package com.intellij.lang.javascript.boilerplate;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Makes a project of Bootstrap's distribution folder (its compiled style sheets and scripts).
 */
public class TwitterBootstrapProjectGenerator extends GithubProjectGenerator {
  @Override
  public @NlsSafe @NotNull String getName() {
    return "Bootstrap";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Html;
  }

  @Override
  protected @NotNull String getUserName() {
    return "twbs";
  }

  @Override
  protected @NotNull String getRepositoryName() {
    return "bootstrap";
  }

  @Override
  protected @NotNull String getTag() {
    // A fixed tag, so each new project gets the same release.
    return "v5.3.3";
  }

  @Override
  protected @NotNull String getFolder() {
    return "dist";
  }
}
