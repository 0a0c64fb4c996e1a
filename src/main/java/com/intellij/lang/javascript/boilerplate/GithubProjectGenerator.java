/*
 * Builds a project by downloading a tagged zip archive of a GitHub repository and copying one of
 * its folders into the project's base folder. Subclasses supply the user, repository, tag and
 * folder. generateProject turns these into the archive URL and runs unpack under a cancellable
 * progress. unpack hands the download to GithubDownloadUtil and extracts the archive with
 * Decompressor. Any IOException on that path ends in generateProject, which logs it and shows an
 * error notification. The peer has an empty panel and always passes validation.
 */
package com.intellij.lang.javascript.boilerplate;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.util.io.Decompressor;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a new project from one folder of a GitHub repository at a tag: the repository's archive is downloaded from
 * the GitHub address in the registry (javascript.boilerplate.github.url) and the folder's files are copied into the
 * project's folder. It has no settings.
 */
public abstract class GithubProjectGenerator extends WebProjectTemplate<Object> {
  private static final Logger LOG = Logger.getInstance(GithubProjectGenerator.class);
  private static final @NonNls String GITHUB_URL_KEY = "javascript.boilerplate.github.url";

  protected abstract @NotNull @NonNls String getUserName();

  protected abstract @NotNull @NonNls String getRepositoryName();

  protected abstract @NotNull @NonNls String getTag();

  /**
   * @return the folder of the repository that the project is made of, relative to its root
   */
  protected abstract @NotNull @NonNls String getFolder();

  @Override
  public void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull Object settings, @NotNull Module module) {
    // Trimming a trailing "/" from the registry value keeps a base such as "<base>/" from giving a
    // doubled slash. With h5bp, html5-boilerplate and v8.0.0 the result ends in
    // "/h5bp/html5-boilerplate/archive/refs/tags/v8.0.0.zip".
    String url = StringUtil.trimEnd(Registry.stringValue(GITHUB_URL_KEY), "/") + "/" + getUserName() + "/" + getRepositoryName() +
                 "/archive/refs/tags/" + getTag() + ".zip";
    try {
      // The lambda returns null only because this overload expects a result. An IOException thrown
      // by unpack passes out of the progress call to the catch below.
      ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
        unpack(url, VfsUtilCore.virtualToIoFile(baseDir));
        return null;
      }, JavaScriptBundle.message("generating.0", baseDir.getName()), true, project);
    }
    catch (IOException e) {
      LOG.warn(e);
      NotificationGroupManager.getInstance().getNotificationGroup("Project generator")
        .createNotification(JavaScriptBundle.message("notification.title.cannot.generate", getName()), StringUtil.notNullize(e.getMessage()),
                            NotificationType.ERROR)
        .notify(project);
    }
    // Runs on success and on failure, synchronously and recursively, so the virtual file system
    // sees whatever was copied before an error.
    baseDir.refresh(false, true);
  }

  /**
   * Downloads the archive, unpacks it into a temporary folder and copies the folder of its only top folder
   * ("html5-boilerplate-8.0.0/dist") into {@code targetDir}.
   */
  private void unpack(@NotNull String url, @NotNull File targetDir) throws IOException {
    // Holds both the downloaded archive and its extracted copy. The finally block deletes it
    // whether copying succeeds or throws.
    File tempDir = FileUtil.createTempDirectory(getRepositoryName(), null);
    try {
      File archive = new File(tempDir, getRepositoryName() + ".zip");
      GithubDownloadUtil.downloadAtomically(null, url, archive, getUserName(), getRepositoryName());
      File unpacked = new File(tempDir, "unpacked");
      new Decompressor.Zip(archive).extract(unpacked);
      // listFiles returns null when unpacked cannot be listed. It returns zero or several entries
      // when the archive does not wrap its contents in exactly one folder, and both cases are
      // rejected below.
      File[] topFolders = unpacked.listFiles(File::isDirectory);
      if (topFolders == null || topFolders.length != 1) {
        throw new IOException("No single top folder in " + url);
      }
      File folder = new File(topFolders[0], getFolder());
      if (!folder.isDirectory()) {
        throw new IOException("No folder " + getFolder() + " in " + url);
      }
      // Copies the folder's contents into targetDir itself, not into a subfolder named after the
      // folder.
      FileUtil.copyDir(folder, targetDir);
    }
    finally {
      FileUtil.delete(tempDir);
    }
  }

  @Override
  public @NotNull ProjectGeneratorPeer<Object> createPeer() {
    return new ProjectGeneratorPeer<>() {
      private final JPanel myPanel = new JPanel();

      @Override
      public @NotNull JComponent getComponent() {
        return myPanel;
      }

      @Override
      public void buildUI(@NotNull SettingsStep settingsStep) {
      }

      @Override
      public @NotNull Object getSettings() {
        // A fresh placeholder object, because generateProject never reads its settings argument.
        return new Object();
      }

      @Override
      public @Nullable ValidationInfo validate() {
        return null;
      }

      @Override
      public boolean isBackgroundJobRunning() {
        return false;
      }

      @Override
      public void addSettingsListener(@NotNull SettingsListener listener) {
      }
    };
  }
}
