/*
 * Opens a diagram of the pending changes in one local change list. actionPerformed picks the list:
 * the single local list in the event context, else the project's only list, else one the user
 * chooses from a popup. doActionPerformed stores that list's ID in selectedListID and starts the
 * diagram, so the ID must be set before showUnderProgress runs. getTitle and
 * initializeDiagramVirtualFile later turn the ID back into a list through getChangeList. update
 * decides when the action is enabled and visible.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.core.actions.ShowDiagramBase;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ShowChangesAction extends ShowDiffOnUmlAction {

  /**
   * ID of the list chosen by the last invocation, or null. Only the ID is kept; the list object is
   * looked up again from ChangeListManager each time it is needed.
   */
  private @Nullable String selectedListID;

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Cleared first, so a popup the user dismisses leaves no ID from an earlier run for getTitle
    // or the virtual file to pick up.
    selectedListID = null;
    final Project project = e.getProject();
    if (project == null) return;

    RelativePoint point = JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext());
    final ChangeList[] contextChangeLists = e.getData(VcsDataKeys.CHANGE_LISTS);
    List<LocalChangeList> allChangeLists = ChangeListManager.getInstance(e.getProject()).getChangeLists();

    FeatureUsageTracker.getInstance().triggerFeatureUsed("diagram.show.diff");

    // The context is used only when it holds exactly one local list; with two selected lists, or
    // one committed list, control falls through to the project-wide choice.
    if (contextChangeLists != null && contextChangeLists.length == 1 && contextChangeLists[0] instanceof LocalChangeList) {
      doActionPerformed(project, (LocalChangeList)contextChangeLists[0], point);
    }
    else if (allChangeLists.size() == 1) {
      doActionPerformed(project, allChangeLists.get(0), point);
    }
    else {
      JBPopupFactory.getInstance()
        .createPopupChooserBuilder(allChangeLists)
        .setItemChosenCallback(changeList -> doActionPerformed(project, changeList, point))
        .setTitle(DiagramBundle.message("popup.title.select.change.list"))
        .createPopup()
        .showInBestPositionFor(e.getDataContext());
    }
  }

  private void doActionPerformed(@NotNull Project project,
                                 @NotNull LocalChangeList changeList,
                                 @NotNull RelativePoint point) {
    selectedListID = changeList.getId();
    // The limit is inclusive: a list with 50 changes is shown, one with 51 gets the notification
    // instead.
    if (changeList.getChanges().size() <= MAX_CHANGES) {
      DiagramProvider<Object> provider = (DiagramProvider)DiffUmlProvider.INSTANCE;
      // The seed carries no element and no extra elements, so the chosen list reaches the diagram
      // only through selectedListID.
      ShowDiagramBase.DiagramSeed seed = new ShowDiagramBase.DiagramSeed(project, provider, null, Collections.emptyList());
      showUnderProgress(seed, point);
    }
    else {
      DiagramAction.showNotification(DiagramBundle.message("change.list.contains.too.many.files", changeList.getName(), MAX_CHANGES), point);
    }
  }

  @Override
  protected @NotNull String getTitle(@NotNull Project project,
                                     @Nullable Object element,
                                     @NotNull DiagramProvider<Object> provider,
                                     @NotNull DiagramState presentation,
                                     @NotNull Collection<Object> additionalElements) {
    LocalChangeList list = getChangeList(project);
    // Falls back to the generic name whenever getChangeList yields null, for example when no ID is
    // stored.
    String title = list == null ? DiagramBundle.message("uml.change.list.name") :
                   DiagramBundle.message("uml.file.name.for.changes", list.getName());
    return title;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    boolean enabled = project != null && ProjectLevelVcsManager.getInstance(project).hasActiveVcss();
    boolean visible = enabled;
    // In popup menus other than the Changes view popup, the action also has to check the selected
    // files.
    boolean fileMenu = ActionPlaces.isPopupPlace(e.getPlace()) && !"ChangesViewPopup".equals(e.getPlace());
    if (visible && fileMenu) {
      VirtualFile[] files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
      // Visible only if at least one selected file is ADDED or MODIFIED; with no selection it is
      // hidden.
      visible = files != null && ContainerUtil.exists(files, file -> {
        FileStatus status = ChangeListManager.getInstance(project).getStatus(file);
        return status == FileStatus.ADDED || status == FileStatus.MODIFIED;
      });
    }
    // Dumb mode disables the action but leaves its visibility as computed above.
    e.getPresentation().setEnabled(enabled && !DumbService.isDumb(project));
    e.getPresentation().setVisible(visible);
  }

  private @Nullable LocalChangeList getChangeList(@NotNull Project project) {
    LocalChangeList list = null;
    // The lookup needs at least one active VCS and a stored ID; otherwise null is returned.
    if (ProjectLevelVcsManager.getInstance(project).getAllActiveVcss().length > 0 && selectedListID != null) {
      ChangeListManager manager = ChangeListManager.getInstance(project);
      list  = manager.getChangeList(selectedListID);
    }
    return list;
  }

  @Override
  protected @NotNull UmlVirtualFileSystem.UmlVirtualFile initializeDiagramVirtualFile(@NotNull ShowDiagramBase.DiagramSeed seed) {
    // The URL depends only on the provider ID, so it is the same whichever change list is chosen.
    String path = "uml://" +
                  seed.getChosenProvider().getID() +
                  "/$SHOW_CHANGES$";

    VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(path);

    LocalChangeList changeList = getChangeList(seed.getProject());
    // The presentable name and the CHANGE_LIST data are set on the file each time, so they follow
    // the current selection. Without a list, or if the URL does not resolve to a UmlVirtualFile,
    // the superclass creates the file.
    if (changeList != null && virtualFile instanceof UmlVirtualFileSystem.UmlVirtualFile) {
      String message = DiagramBundle.message("uml.file.name.for.changes", changeList.getName());

      UmlVirtualFileSystem.UmlVirtualFile uml = (UmlVirtualFileSystem.UmlVirtualFile)virtualFile;
      uml.setPresentableName(message);
      uml.putUserData(DiffUmlProvider.CHANGE_LIST, changeList);
      // Marked initialized only after the name and change list are attached.
      UmlVirtualFileSystem.setInitialized(uml);
      return uml;
    }

    return super.initializeDiagramVirtualFile(seed);
  }
}
