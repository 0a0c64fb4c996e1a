// Stand-in for the host platform's Project.stateStore: the project's store, based in the project's folder.
package com.intellij.project

import com.intellij.openapi.components.impl.stores.IProjectStore
import com.intellij.openapi.project.Project
import java.nio.file.Path

val Project.stateStore: IProjectStore
  get() = object : IProjectStore {
    override fun getProjectBasePath(): Path = Path.of(basePath!!)
  }
