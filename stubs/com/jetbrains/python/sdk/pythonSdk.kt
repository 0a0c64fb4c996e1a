// Stand-in for the Python plug-in's Project.pythonSdk: the project SDK when it is a Python interpreter.
package com.jetbrains.python.sdk

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager

val Project.pythonSdk: Sdk?
  get() = ProjectRootManager.getInstance(this).projectSdk?.takeIf { it.sdkType.name == "Python SDK" }
