// Stand-in for the git plug-in's GitPostUpdateHandler: offers notification actions after an update of the project's repositories (registered under Git4Idea.gitPostUpdateHandler).
package git4idea.update

import com.intellij.notification.NotificationAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import git4idea.repo.GitRepository

interface GitPostUpdateHandler {
  /** The actions the update notification shows, given the range each repository was updated by. */
  fun getActions(project: Project, ranges: Map<GitRepository, HashRange>): List<NotificationAction>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<GitPostUpdateHandler> = ExtensionPointName.create("Git4Idea.gitPostUpdateHandler")
  }
}
