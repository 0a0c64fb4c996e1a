// Stand-in for the host platform's OpenProjectTask: the options of opening a project, built with OpenProjectTask { ... }.
package com.intellij.ide.impl

class OpenProjectTask internal constructor(
  val isNewProject: Boolean,
  val projectName: String?,
  val runConfigurators: Boolean,
) {
  class Builder {
    var isNewProject: Boolean = false
    var projectName: String? = null
    var runConfigurators: Boolean = false
  }
}

fun OpenProjectTask(buildAction: OpenProjectTask.Builder.() -> Unit): OpenProjectTask {
  val builder = OpenProjectTask.Builder().apply(buildAction)
  return OpenProjectTask(builder.isNewProject, builder.projectName, builder.runConfigurators)
}
