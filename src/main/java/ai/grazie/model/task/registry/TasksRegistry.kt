package ai.grazie.model.task.registry

import ai.grazie.model.task.Task
import ai.grazie.model.task.exec.TasksExecutor
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.model.task.exec.TaskCall
import kotlinx.coroutines.flow.Flow

/**
 * Represents a collection of tasks that can be executed.
 *
 * [TasksRegistry] is used to build and manage a set of tasks, allowing
 * tasks to be retrieved, executed, and combined.
 */
interface TasksRegistry : TasksExecutor, TasksRoster {
  /**
   * Checks if this registry contains all the tasks from the given [roster].
   *
   * @param roster A list of [TaskID]s that should be present in this registry.
   * @param ignore Tasks from [roster] that are not required to be present.
   * @throws IllegalArgumentException if the registry doesn't have all the tasks from the given roster.
   * @return this registry.
   */
  fun verify(roster: TasksRoster, ignore: TasksRoster = TasksRoster.empty): TasksRegistry {
    // Ids in `ignore` are skipped before the check, and the first missing id fails. An empty
    // roster always passes.
    roster.ids.filterNot { it in ignore }.forEach { id -> require(id in this) { "Expected to have $id from the roster in that one"} }
    return this
  }

  /**
   * In `of(vararg registry)`, `execute` takes the first registry, in argument order, that contains
   * the id, so earlier registries shadow later ones on duplicates.
   */
  companion object {
    /**
     * Represents an empty registry with no tasks.
     *
     * An empty registry is useful as a starting point for building registries,
     * or as a placeholder where no tasks are required.
     */
    val empty: TasksExecutingRegistry = TasksExecutingRegistry(emptyMap())

    /**
     * Creates a task registry combining the given registries
     */
    fun of(vararg registry: TasksRegistry): TasksRegistry = object : TasksRegistry {
      // Ids are captured once at creation, so later changes in the combined registries are not
      // reflected. Duplicates across registries collapse into one id.
      override val ids: Set<TaskID> = registry.flatMap { it.ids }.toSet()

      /**
       * Executes the task associated with a given [TaskCall].
       *
       * @param call A [TaskCall] containing the task id and parameters.
       * @throws IllegalStateException if no task registered by that ID can be found.
       * @return A [Flow] of the response text.
       */
      override suspend fun execute(call: TaskCall): Flow<String> =
        registry.find { call.id in it }?.execute(call)
          ?: throw IllegalStateException("Unable to find task ${call.id}")
    }

    /**
     * Creates a task registry from the given tasks
     */
    fun of(vararg tasks: Task): TasksExecutingRegistry =
      tasks.filterNotNull().groupBy { it.id.name }.mapValues { (_, tasks) -> tasks.associateBy { it.id.tag } }.let(::TasksExecutingRegistry)
  }
}
