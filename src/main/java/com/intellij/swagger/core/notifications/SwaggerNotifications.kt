/*
 * Builds and shows the OpenAPI plugin's balloon notifications for remote specification loading and
 * code generation, and attaches the actions a user can click from them. All notifications come
 * from one notification group and go through show, which expires the previously shown one first.
 * Because this is a singleton object, that single slot is shared by every project. Action buttons
 * are plain AnAction objects, either written inline or made from lambdas by wrapToAction. When
 * several importers can take generated code, a click opens a popup that lists them.
 */
package com.intellij.swagger.core.notifications

import com.intellij.icons.AllIcons
import com.intellij.ide.actions.RevealFileAction
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.codegen.autoImport.GeneratedCodeProcessor
import com.intellij.swagger.core.model.remote.RemoteSpecificationModel
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.remote.RemoteSpecificationNotificationAction
import javax.swing.Icon

object SwaggerNotifications {
  /**
   * Looked up once, when the object is first used, by the group id; every notification below is
   * created from this group.
   */
  private val SWAGGER_DEFAULT_NOTIFICATIONS_GROUP: NotificationGroup =
    NotificationGroupManager.getInstance()
      .getNotificationGroup("OpenAPI Specifications")

  /**
   * The last notification passed to show, kept so it can be expired when the next one appears; one
   * slot for all projects.
   */
  private var myActiveNotification: Notification? = null

  /**
   * Expiring before notifying leaves at most one notification from this object active at a time.
   */
  private fun show(notification: Notification, project: Project) {
    myActiveNotification?.expire()
    myActiveNotification = notification
    notification.notify(project)
  }

  private fun createNotification(
    @NlsContexts.NotificationTitle title: String,
    @NlsContexts.NotificationContent content: String,
    notificationType: NotificationType
  ): Notification = SWAGGER_DEFAULT_NOTIFICATIONS_GROUP.createNotification(title, content, notificationType)

  internal fun notifySuccessfulSpecificationsLoading(processedSpecifications: List<SwSpecificationFile>, project: Project) {
    val notification =
      createNotification(
        SwaggerBundle.message("notifications.openapi.specifications.title"),
        SwaggerBundle.message("notifications.remote.specification.downloaded.successfully"),
        NotificationType.INFORMATION
      )

    // Adds one expiring action for each registered extension; clicking it runs that extension on
    // the processed specifications and closes the balloon.
    RemoteSpecificationNotificationAction.EP_NAME.extensionList
      .map { action ->
        NotificationAction.createSimpleExpiring(action.actionName) { action.actionPerformed(project, processedSpecifications) }
      }
      .forEach { notification.addAction(it) }

    show(notification, project)
  }

  internal fun notifyFailedSpecificationsLoading(successfullyLoadedCount: Int, requestedToLoad: Int, project: Project) {
    // The message gets the failed count and the total, e.g. 5 requested and 3 loaded gives 2 and
    // 5.
    val notification = createNotification(
      SwaggerBundle.message("notifications.openapi.specifications.title"),
      SwaggerBundle.message("notifications.remote.specification.error.description", requestedToLoad - successfullyLoadedCount, requestedToLoad),
      NotificationType.WARNING
    )

    notification.addAction(object : AnAction(
      SwaggerBundle.message("notifications.remote.specification.try.reload"),
      null,
      AllIcons.Actions.Refresh
    ) {
      override fun actionPerformed(e: AnActionEvent) {
        // Re-runs the remote specification refresh for the same project that received the warning.
        RemoteSpecificationModel.getInstance(project).updateCachedRemoteSpecifications(false)
      }
    })

    show(notification, project)
  }

  internal fun notifySuccessfulGenerationWithOptions(
    virtualFile: VirtualFile,
    importers: List<GeneratedCodeProcessor>,
    project: Project
  ) {
    val notification =
      createNotification(
        SwaggerBundle.message("notifications.openapi.specifications.title"),
        SwaggerBundle.message("notifications.codegen.success"),
        NotificationType.INFORMATION
      )

    notification.addAction(object : AnAction(
      SwaggerBundle.message("actions.open.generated.file.title"),
      null,
      AllIcons.Actions.EditSource
    ) {
      override fun actionPerformed(e: AnActionEvent) {
        // Files inside the project content open in an editor tab; any other file is shown in the
        // system file manager through its java.io.File.
        if (ProjectFileIndex.getInstance(project).isInContent(virtualFile)) {
          OpenFileDescriptor(project, virtualFile).navigate(true)
        }
        else {
          RevealFileAction.openFile(VfsUtil.virtualToIoFile(virtualFile))
        }
      }
    })

    // No importers means no import action; exactly one gives a direct import button; more give a
    // button that opens a chooser.
    if (importers.isNotEmpty()) {
      if (importers.size == 1) {
        val processor = importers.single()
        notification.addAction(
          wrapToAction(SwaggerBundle.message("actions.import.to.0.model.title", processor.presentableName), AllIcons.General.Add) {
            processor.importToProject(virtualFile, project)
          }
        )
      }
      else {
        notification.addAction(
          wrapToAction(SwaggerBundle.message("actions.import.to.0.model.title", ".."), AllIcons.General.Add) {
            showImportTargetChoosePopup(it, virtualFile, project, importers)
          }
        )
      }
    }

    show(notification, project)
  }

  private fun showImportTargetChoosePopup(
    e: AnActionEvent,
    virtualFile: VirtualFile,
    project: Project,
    importers: List<GeneratedCodeProcessor>
  ) {
    // Deferred with invokeLater and anchored to the click's data context, so it appears near the
    // button.
    ApplicationManager.getApplication().invokeLater {
      JBPopupFactory.getInstance()
        .createActionGroupPopup(
          null,
          object : ActionGroup() {
            // Rebuilt every time the group is asked for children, giving one entry per importer,
            // in list order.
            override fun getChildren(e: AnActionEvent?): Array<AnAction> {
              return importers.map { importer -> wrapToAction(importer.presentableName, null) { importer.importToProject(virtualFile, project)} }.toTypedArray()
            }
          },
          e.dataContext,
          JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
          false
        )
        .showInBestPositionFor(e.dataContext)
    }
  }

  /**
   * Turns a lambda into an AnAction with the given text and optional icon; the lambda receives the
   * event, which the multi-importer button needs to place its popup.
   */
  private fun wrapToAction(@NlsActions.ActionText presentableName: String, icon: Icon?, block: (AnActionEvent) -> Unit): AnAction {
    return object : AnAction(presentableName, null, icon) {
      override fun actionPerformed(e: AnActionEvent) {
        block(e)
      }
    }
  }
}
