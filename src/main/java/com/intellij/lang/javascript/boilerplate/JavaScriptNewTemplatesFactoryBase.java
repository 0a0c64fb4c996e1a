/*
 * Places each template a subclass creates under a single new-project wizard group named
 * "JavaScript", whatever group the wizard passes in.
 */
package com.intellij.lang.javascript.boilerplate;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers its templates in the new-project wizard's JavaScript group.
 */
public abstract class JavaScriptNewTemplatesFactoryBase extends ProjectTemplatesFactory {
  private static final @NonNls String GROUP_NAME = "JavaScript";

  @Override
  public String @NotNull [] getGroups() {
    return new String[]{GROUP_NAME};
  }

  @Override
  public ProjectTemplate @NotNull [] createTemplates(@Nullable String group, @Nullable WizardContext context) {
    // The group argument is dropped because getGroups reports only GROUP_NAME. Subclasses receive
    // just the wizard context, which may be null.
    return createTemplates(context);
  }

  public abstract ProjectTemplate @NotNull [] createTemplates(@Nullable WizardContext context);
}
