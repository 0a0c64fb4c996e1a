/*
 * Lets the user map a local file to a remote URL, or a remote URL to a local file, for a running
 * JavaScript debug session. Both dialogs end in addUrlMapping, which swaps the file's entry in the
 * run configuration's mapping list and pushes the whole list to the debug process. Mappings change
 * only when the session's run profile is a JavaScriptDebugConfiguration.
 */
package com.intellij.javascript.debugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.connection.VmConnection;

public final class RemoteUrlMappingHelper {
  public static void showSetRemoteUrlDialog(@NotNull JavaScriptDebugProcess<? extends VmConnection> debugProcess, @NotNull VirtualFile file) {
    // The dialog is prefilled with the page URL currently being debugged, without its parameters
    // and in decoded form, or left empty when there is none. A null result means the dialog was
    // cancelled, so nothing changes.
    Url hostUrl = debugProcess.getCurrentLocationUrl();
    String url = Messages.showInputDialog(
      debugProcess.getSession().getProject(),
      JSDebuggerBundle.message("label.text.input.remote.url.for.0", file.getName()),
      JSDebuggerBundle.message("dialog.title.remote.url"),
      null,
      hostUrl == null ? null : hostUrl.trimParameters().toDecodedForm(),
      null);
    if (url != null) {
      addUrlMapping(debugProcess, file, url);
    }
  }

  /**
   * Any earlier mapping for the same local path is removed before the new one is appended, so each
   * file keeps one mapping made here. Other run profiles are ignored.
   */
  private static void addUrlMapping(@NotNull JavaScriptDebugProcess<? extends VmConnection> debugProcess, VirtualFile file, String url) {
    RunProfile configuration = debugProcess.getSession().getRunProfile();
    if (configuration instanceof JavaScriptDebugConfiguration) {
      List<RemoteUrlMappingBean> mappings = ((JavaScriptDebugConfiguration)configuration).getMappings();
      String filePath = file.getPath();
      // Removing through the iterator avoids a ConcurrentModificationException while the list is
      // being walked.
      for (Iterator<RemoteUrlMappingBean> iterator = mappings.iterator(); iterator.hasNext(); ) {
        RemoteUrlMappingBean mapping = iterator.next();
        if (filePath.equals(mapping.localFilePath)) {
          iterator.remove();
        }
      }
      mappings.add(new RemoteUrlMappingBean(filePath, url));
      debugProcess.updateRemoteUrlMappings(mappings);
    }
  }

  public static void showSetLocalPathDialog(@NotNull final JavaScriptDebugProcess<? extends VmConnection> debugProcess, @NotNull final Url url, boolean allowFiles) {
    final Project project = debugProcess.getSession().getProject();
    // Folders can always be chosen and files only when allowFiles is set; only single choices are
    // allowed.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(allowFiles, true, false, false, false, false) {
      @Override
      public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        // Shows directories and HTML or JavaScript files, and hides anything the project excludes.
        return super.isFileVisible(file, showHiddenFiles) && (file.isDirectory() || JsFileUtil.isHtmlOrJavaScript(file)) && (
                !ProjectRootManager.getInstance(project).getFileIndex().isExcluded(file)
        );
      }
    };
    descriptor.setTitle(JSDebuggerBundle.message("js.remote.mapper.choose.path.title"));
    descriptor.setDescription(JSDebuggerBundle.message("js.remote.mapper.choose.path.description", url));
    descriptor.setRoots(ProjectRootManager.getInstance(project).getContentRoots());

    // The file found for the URL is preselected. On choice the mapping stores the URL without
    // parameters, in decoded form.
    FileChooser.chooseFile(descriptor, project, null, debugProcess.findFile(url), file -> addUrlMapping(debugProcess, file, url.trimParameters().toDecodedForm()));
  }
}
