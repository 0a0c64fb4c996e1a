/*
 * Gathers the registered new-project generators that are React-like and sorts them by their own
 * order value to feed the React wizard.
 */
package com.intellij.lang.javascript.boilerplate

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.lang.javascript.frameworks.react.ReactLikeProjectGenerator

internal fun collectReactGenerators(): List<WebProjectTemplate<*>> {
  return AbstractNewProjectStep.EP_NAME.extensions
    .filterIsInstance<WebProjectTemplate<*>>()
    .filter { it is ReactLikeProjectGenerator }
    .sortedBy {
      (it as ReactLikeProjectGenerator).order()
    }
}
