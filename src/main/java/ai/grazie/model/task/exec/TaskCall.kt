package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskID

/**
 * A task to run and its parameters.
 */
data class TaskCall(val task: TaskID, val params: TaskParameters) {
    val id: TaskID
        get() = task

    val parameters: TaskParameters
        get() = params
}
