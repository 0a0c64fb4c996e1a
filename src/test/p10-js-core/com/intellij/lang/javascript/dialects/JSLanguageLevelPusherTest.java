package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 9: the registered pusher stores the project's language level on the project's directories, and a directory mapped
 * in jsDialects.xml passes its own level to the directories under it.
 */
class JSLanguageLevelPusherTest {
  @Test
  void pushedLevelFollowsTheProjectSetting(@TempDir Path folder) throws IOException {
    VirtualFile file = createFile(folder, "src/lib/a.js");
    HostProject project = new HostProject(folder);
    FilePropertyPusher<?> pusher = FilePropertyPusher.EP_NAME.getExtensionList().stream()
      .filter(JSLanguageLevelPusher.class::isInstance).findFirst().orElseThrow();

    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.ES5);
    PushedFilePropertiesUpdater.getInstance(project).pushAll(pusher);
    assertEquals(JSLanguageLevel.ES5, DialectDetector.getConfiguredJSLevel(file, project));

    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.FLOW);
    PushedFilePropertiesUpdater.getInstance(project).pushAll(pusher);
    assertEquals(JSLanguageLevel.FLOW, DialectDetector.getConfiguredJSLevel(file, project));
  }

  @Test
  void mappedDirectoryGivesItsLevelToTheDirectoriesUnderIt(@TempDir Path folder) throws IOException {
    VirtualFile nested = createFile(folder, "src/lib/a.js");
    VirtualFile outside = createFile(folder, "b.js");
    HostProject project = new HostProject(folder);
    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.ES5);

    JSDialectsMappings.getInstance(project).setMapping(nested.getParent().getParent(), JSLanguageLevel.NASHORN.getId());
    assertEquals(JSLanguageLevel.NASHORN, DialectDetector.getConfiguredJSLevel(nested, project));
    assertEquals(JSLanguageLevel.ES5, DialectDetector.getConfiguredJSLevel(outside, project));
  }

  private static VirtualFile createFile(Path folder, String path) throws IOException {
    Path file = folder.resolve(path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, "let a = 1;");
    return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file);
  }
}
