/*
 * Creates .js files under a temp folder and reads DialectDetector.getConfiguredJSLevel after the
 * project level is pushed, and after a directory is mapped in JSDialectsMappings. The last test
 * opens a real project, maps a file's folder to JS 1.8.5, and expects the file to parse as
 * JavaScript 1.8. Each project gets a fresh folder from @TempDir.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.settings.JSRootConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.FilePropertyPusher;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import host.HostProject;
import host.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered pusher stores the project's language level on the project's directories, and a directory mapped
 * in jsDialects.xml passes its own level to the directories under it; a .js file there is of its level's dialect and parses
 * through that dialect's parser definition.
 */
class JSLanguageLevelPusherTest {
  @Test
  void pushedLevelFollowsTheProjectSetting(@TempDir Path folder) throws IOException {
    // The file is created before the project, so it exists when levels are pushed.
    VirtualFile file = createFile(folder, "src/lib/a.js");
    HostProject project = new HostProject(folder);
    // The registered JSLanguageLevelPusher is taken from the FilePropertyPusher extensions.
    FilePropertyPusher<?> pusher = FilePropertyPusher.EP_NAME.getExtensionList().stream()
      .filter(JSLanguageLevelPusher.class::isInstance).findFirst().orElseThrow();

    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.ES5);
    // Each stored level is pushed with pushAll before the file's level is read back.
    PushedFilePropertiesUpdater.getInstance(project).pushAll(pusher);
    assertEquals(JSLanguageLevel.ES5, DialectDetector.getConfiguredJSLevel(file, project));

    // A second store overwrites ES5, and pushing again shows FLOW on the same file.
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

    // nested.getParent().getParent() is the src directory, so the mapping is one level above the
    // file's own lib directory; no pushAll call is made here.
    JSDialectsMappings.getInstance(project).setMapping(nested.getParent().getParent(), JSLanguageLevel.NASHORN.getId());
    assertEquals(JSLanguageLevel.NASHORN, DialectDetector.getConfiguredJSLevel(nested, project));
    // b.js sits at the project root, outside src, and keeps the project's ES5 level.
    assertEquals(JSLanguageLevel.ES5, DialectDetector.getConfiguredJSLevel(outside, project));
  }

  @Test
  void fileInFolderMappedToJavaScript18ParsesAsJavaScript18(@TempDir Path folder) throws IOException {
    VirtualFile file = createFile(folder, "old/sq.js");
    // The body "x * x" has no braces or return; the test expects it to parse without error
    // elements under the mapped level.
    VfsUtil.saveText(file, "function sq(x) x * x\n");
    Project project = Launcher.run(new String[]{folder.toString()}).getProject();
    // The mapping is set after the project opens but before the PSI file is looked up; level
    // JS_1_8_5 yields language JAVASCRIPT_1_8.
    JSDialectsMappings.getInstance(project).setMapping(file.getParent(), JSLanguageLevel.JS_1_8_5.getId());

    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    assertSame(JavaScriptSupportLoader.JAVASCRIPT_1_8, psiFile.getLanguage());
    assertNull(PsiTreeUtil.findChildOfType(psiFile, PsiErrorElement.class));
  }

  /**
   * Creates parent directories, writes "let a = 1;", and uses the refreshing lookup so the file
   * system sees the new file.
   */
  private static VirtualFile createFile(Path folder, String path) throws IOException {
    Path file = folder.resolve(path);
    Files.createDirectories(file.getParent());
    Files.writeString(file, "let a = 1;");
    return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file);
  }
}
