// Stand-in for the host platform's WebModuleBuilder: the builder of a static web module.
package com.intellij.openapi.module;

public class WebModuleBuilder extends com.intellij.ide.util.projectWizard.ModuleBuilder {
}
