/*
 * Shows the Docker Compose icon for a YAML file when the services index has marked that file as a
 * compose file, and returns null for every other element.
 */
package com.intellij.docker.composeFile;

import com.intellij.docker.DockerIcons;
import com.intellij.ide.IconProvider;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLFile;

final class ComposeFileIconProvider extends IconProvider {
  @Override
  public @Nullable Icon getIcon(@NotNull PsiElement element, int flags) {
    if (element instanceof YAMLFile yamlFile) {
      boolean isCompose = ComposeFileServicesIndex.isDockerComposeFile(yamlFile);
      return isCompose ? DockerIcons.DockerComposeFile : null;
    }
    return null;
  }
}
