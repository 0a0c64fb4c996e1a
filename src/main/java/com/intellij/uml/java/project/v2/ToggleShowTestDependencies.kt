/*
 * Module chart toggle bound to the model's doShowTestDependencies setting, labeled from the bundle
 * and shown with the test source folder icon.
 */
package com.intellij.uml.java.project.v2

import com.intellij.uml.java.utils.DiagramJavaBundle
import com.intellij.util.PlatformIcons

class ToggleShowTestDependencies(model: ModuleGraphModel) :
  ToggleContentSettingBase(model, model.contentSettings::doShowTestDependencies,
                           DiagramJavaBundle.message("modules.chart.show.test.dependencies.action"),
                           PlatformIcons.TEST_SOURCE_FOLDER)
