package com.intellij.docker

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * The parent of the plug-in's disposables that live as long as the application (or until the plug-in is unloaded).
 */
@Service(Service.Level.APP)
class DockerPluginDisposable : Disposable {
  override fun dispose() {
  }

  companion object {
    @JvmStatic
    fun getInstance(): Disposable = service<DockerPluginDisposable>()
  }
}
