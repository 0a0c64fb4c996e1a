/*
 * Puts a run gutter marker on the `test` key of the `defineConfig` options in a Vitest or Vite
 * config file, offering the standard executor actions.
 */
package com.intellij.javascript.testing.vitest.config

import com.intellij.execution.lineMarker.ExecutorAction
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.icons.AllIcons
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement

class VitestConfigRunLineMarkerContributor : RunLineMarkerContributor() {
  override fun getInfo(element: PsiElement): Info? {
    // Only leaf tokens are accepted, so the marker attaches to the key token rather than to the
    // composite property as well.
    if (element !is LeafPsiElement) {
      return null
    }
    val property = element.parent as? JSProperty ?: return null
    // The leaf's text check replaces the property-name check, which is why isTestProperty is
    // called with checkPropertyName = false.
    return if (element.textMatches(VitestConfig.TEST_PROPERTY_NAME)
               && VitestConfig.isTestProperty(property, checkPropertyName = false)
               && VitestConfig.isConfigFile(element.containingFile)) {
      Info(
        AllIcons.RunConfigurations.TestState.Run,
        ExecutorAction.getActions(),
        RUN_TEST_TOOLTIP_PROVIDER
      )
    } else null
  }
}
