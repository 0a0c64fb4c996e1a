package ai.grazie.model.task.registry

import ai.grazie.model.task.Task
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import kotlinx.coroutines.flow.Flow

/**
 * Represents a collection of tasks that can be executed.
 *
 * [TasksExecutingRegistry] is used to build and manage a set of tasks, allowing
 * tasks to be retrieved, executed, and combined.
 *
 * @property tasks A map where keys are [TaskName] and values are maps of [TaskTag]s to [Task]s.
 */
class TasksExecutingRegistry(
    private val tasks: Map<TaskName, Map<TaskTag, Task>>
) : TasksRegistry {
  /**
   * A set of all task identifiers (`TaskID`) composed of a name and a tag
   * that exist in this registry.
   */
  override val ids: Set<TaskID> = tasks.flatMap { (name, tasks) -> tasks.keys.map { tag -> name tag tag } }.toSet()

  /**
   * Retrieves a [Task] by its [TaskID] from the registry.
   *
   * @param id The unique identifier for the task consisting of a task name and a tag.
   * @return The [Task] associated with the given [TaskID], or `null` if it doesn't exist.
   */
  operator fun get(id: TaskID): Task? = tasks[id.name]?.get(id.tag)

  /**
   * Executes the task associated with a given [TaskCall].
   *
   * @param call A [TaskCall] containing the task id and parameters.
   * @throws NullPointerException if no task registered by that ID can be found.
   * @return A [Flow] of the response text.
   */
  override suspend fun execute(call: TaskCall): Flow<String> {
    // The `!!` turns an unknown id into a NullPointerException, as the KDoc states; callers
    // wanting a boolean check should use `contains` first.
    val task = this[call.id]!!
    // The flow is returned as built; whether the task does work before collection depends on the
    // task's own `execute`.
    return task.execute(call.parameters)
  }

  /**
   * Checks if a task with the given [TaskID] exists in the registry.
   *
   * @param id The [TaskID] of the task to check.
   * @return `true` if the task exists, `false` otherwise.
   */
  override operator fun contains(id: TaskID): Boolean = this[id] != null

  /**
   * Combines this registry with another to create a broader repository.
   *
   * @param other The registry to combine with this one.
   * @throws IllegalArgumentException if the two registries contain the same task names.
   * @return A new [TasksExecutingRegistry] containing tasks from both repositories.
   */
  operator fun plus(other: TasksExecutingRegistry): TasksExecutingRegistry {
    // Only names are compared, so two registries sharing a name are rejected even when their tags
    // differ. Without this check, `tasks + other.tasks` would let the right side replace the whole
    // tag map of that name.
    require(tasks.keys.intersect(other.tasks.keys).isEmpty()) { "Unable to concatenate repositories with intersecting tasks" }
    // Map `+` keeps left-to-right order, and the result is a new registry; neither operand is
    // changed.
    return TasksExecutingRegistry(tasks + other.tasks)
  }
}
