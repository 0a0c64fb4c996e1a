package com.intellij.docker.settings

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XCollection

/**
 * The commands saved for exec in a container, per project, in the order they were added; kept in
 * the workspace file.
 */
@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(
  name = "DockerExecCommands",
  storages = [Storage("workspace.xml")])
class DockerExecCommandsManager : PersistentStateComponent<DockerExecCommandsManager.State> {

  companion object {
    fun getInstance(project: Project): DockerExecCommandsManager = project.service()
  }

  private val myCommands = linkedSetOf<ExecCommand>()

  /**
   * A snapshot: later adds do not show in a set already handed out.
   */
  val commands: Set<ExecCommand>
    get() = LinkedHashSet(myCommands)

  fun addCommand(command: String) {
    myCommands.add(ExecCommand(command))
  }

  fun refreshCommands(commands: Set<ExecCommand>) {
    myCommands.clear()
    myCommands.addAll(commands)
  }

  data class State(
    @Property(surroundWithTag = false) @XCollection
    val commands: List<String> = mutableListOf()
  )

  override fun getState(): State = State(myCommands.map { it.command })

  override fun loadState(state: State) {
    refreshCommands(state.commands.mapTo(linkedSetOf()) { ExecCommand(it) })
  }
}

/**
 * One saved command line; mutable so the manage dialog's table can edit it in place.
 */
data class ExecCommand(var command: String)
