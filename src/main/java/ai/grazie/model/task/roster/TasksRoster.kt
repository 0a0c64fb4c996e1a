/*
 * A roster wraps a Set of TaskID; contains and plus go straight to that set.
 */
package ai.grazie.model.task.roster

import ai.grazie.model.task.id.TaskID

/**
 * A set of task ids.
 */
interface TasksRoster {
    val ids: Set<TaskID>

    operator fun contains(id: TaskID): Boolean = id in ids

    /**
     * Builds the union of both sets, so a task in both rosters appears once.
     */
    operator fun plus(other: TasksRoster): TasksRoster = of(ids + other.ids)

    companion object {
        val empty: TasksRoster = of(emptySet())

        // Keeps the given set as it is, without copying it.
        fun of(ids: Set<TaskID>): TasksRoster = object : TasksRoster {
            override val ids: Set<TaskID> = ids
        }
    }
}
