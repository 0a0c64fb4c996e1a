package ai.grazie.api.gateway.api.task

import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.sse.continuous.Data
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import kotlinx.serialization.Serializable

object TaskAPI {
    /**
     * Runs the task [Request.id] with its parameters and streams its text, one piece an event.
     */
    object Stream : API {
        override val path: String = "/task/stream/v3"

        @Serializable
        data class Request(val id: TaskID, val parameters: TaskParameters)

        @Serializable
        data class Response(val content: String) : Data
    }
}
