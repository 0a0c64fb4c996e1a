/*
 * Serves registry queries from one object and executions from another: ids, membership and
 * combining go to the roster, both execute overloads go to the executor, and nothing checks that
 * the two agree.
 */
package ai.grazie.model.task.registry

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.exec.TasksExecutor
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.roster.TasksRoster
import kotlinx.coroutines.flow.Flow

/**
 * A registry that answers roster queries from [roster] and forwards executions to [executor].
 */
class TasksProxyingRegistry(
  private val roster: TasksRoster,
  private val executor: TasksExecutor,
) : TasksRegistry, TasksRoster, TasksExecutor {
  /**
   * Read from the roster on each access and never cached.
   */
  override val ids: Set<TaskID>
    get() = roster.ids

  override fun contains(id: TaskID): Boolean = roster.contains(id)

  /**
   * Returns a plain roster built from [roster] alone, not a new proxy, so the executor plays no
   * part in the result.
   */
  override fun plus(other: TasksRoster): TasksRoster = roster.plus(other)

  override suspend fun execute(call: TaskCall): Flow<String> = executor.execute(call)

  override suspend fun execute(id: TaskID, parameters: TaskParameters): Flow<String> = executor.execute(id, parameters)
}
