/*
 * Keeps one settings state per project, saved to swagger-settings.xml; the platform supplies it
 * through loadState and reads it back through getState.
 */
package com.intellij.swagger.core.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@State(name = "SwaggerSettings", storages = [Storage("swagger-settings.xml")])
class SwaggerSettings : PersistentStateComponent<SwaggerSettingsState> {
  private var myState = SwaggerSettingsState()

  override fun getState(): SwaggerSettingsState = myState

  override fun loadState(state: SwaggerSettingsState) {
    // The loaded object replaces the default outright; getState hands out this same instance.
    myState = state
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwaggerSettings = project.getService(SwaggerSettings::class.java)
  }
}
