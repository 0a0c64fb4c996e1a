// Stand-in for the host platform's WebProjectTemplate: a web project generator that the new-project wizard offers as a template.
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectTemplate;

public abstract class WebProjectTemplate<T> implements DirectoryProjectGenerator<T>, ProjectTemplate {
}
