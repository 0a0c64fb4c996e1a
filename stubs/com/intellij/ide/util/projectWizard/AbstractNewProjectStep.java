// Stand-in for the host platform's AbstractNewProjectStep: the new-project step, which lists the registered directory project generators.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.platform.DirectoryProjectGenerator;

public class AbstractNewProjectStep {
  public static final ExtensionPointName<DirectoryProjectGenerator<?>> EP_NAME = ExtensionPointName.create("com.intellij.directoryProjectGenerator");
}
