/*
 * Module chart toggle bound to the model's doShowLibraries setting, labeled from the bundle and
 * shown with the library icon.
 */
package com.intellij.uml.java.project.v2

import com.intellij.uml.java.utils.DiagramJavaBundle
import com.intellij.util.PlatformIcons

class ToggleShowLibraries(model: ModuleGraphModel) :
  ToggleContentSettingBase(model, model.contentSettings::doShowLibraries,
                           DiagramJavaBundle.message("modules.chart.show.libraries.action"),
                           PlatformIcons.LIBRARY_ICON)
