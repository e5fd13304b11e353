// Stand-in for the holder of a task that a callable completes (renamed).
package tasks

import concurrent.TaskResult

class TaskHolder {
    val task = TaskResult()
}
