package ai.grazie.model.task

import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import kotlinx.coroutines.flow.Flow

/**
 * A task that runs here, under [id].
 */
interface Task {
    val id: TaskID

    suspend fun execute(parameters: TaskParameters): Flow<String>
}
