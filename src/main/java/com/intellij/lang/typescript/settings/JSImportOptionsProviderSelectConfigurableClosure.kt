/*
 * Handles a link click in a settings dialog by finding the Settings object in the data context and
 * selecting the configurable page whose id is built from the stored name.
 */
package com.intellij.lang.typescript.settings

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.Settings

internal class JSImportOptionsProviderSelectConfigurableClosure(
  private val name: String,
) : Function1<DataContext, Unit> {
  override fun invoke(context: DataContext) {
    val settings = Settings.KEY.getData(context)
    // Outside a settings dialog the context holds no Settings, and the call does nothing.
    if (settings != null) {
      // For a name "x" the id looked up is "preferences.sourceCode.x".
      val configurable: Configurable? = settings.find("preferences.sourceCode.$name")
      settings.select(configurable)
    }
  }
}
