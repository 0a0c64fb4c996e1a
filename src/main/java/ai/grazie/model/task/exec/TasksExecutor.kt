package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskID
import kotlinx.coroutines.flow.Flow

/**
 * Runs task calls; each gives the task's text as a stream of pieces.
 */
interface TasksExecutor {
    suspend fun execute(call: TaskCall): Flow<String>

    suspend fun execute(id: TaskID, parameters: TaskParameters): Flow<String> = execute(TaskCall(id, parameters))
}
