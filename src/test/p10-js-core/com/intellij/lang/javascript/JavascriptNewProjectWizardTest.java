package com.intellij.lang.javascript;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.LanguageNewProjectWizard;
import com.intellij.ide.wizard.NewProjectWizardLanguageStep;
import com.intellij.openapi.vfs.LocalFileSystem;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered JavaScript wizard is offered in one paid edition only, and its step makes the module's folder
 * with a package.json and a hello.js.
 */
class JavascriptNewProjectWizardTest {
  @Test
  void registeredWizardStepCreatesPackageJsonAndSample(@TempDir Path parent) throws Exception {
    LanguageNewProjectWizard wizard = LanguageNewProjectWizard.EP_NAME.getExtensionList().stream()
      .filter(JavascriptNewProjectWizard.class::isInstance).findFirst().orElseThrow();
    WizardContext context = new WizardContext(null);
    // the edition check stays: the stand-in host is no such edition
    assertFalse(wizard.isEnabled(context));

    Path dir = Files.createDirectories(parent.resolve("app"));
    LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir.toFile());
    HostProject project = new HostProject(dir);
    wizard.createStep(new NewProjectWizardLanguageStep(context, "app", parent.toString())).setupProject(project);
    // package.json is written and the editor opened on the UI thread afterwards
    SwingUtilities.invokeAndWait(() -> {});
    SwingUtilities.invokeAndWait(() -> {});

    String packageJson = Files.readString(dir.resolve("package.json"));
    assertTrue(packageJson.contains("\"name\": \"app\""), packageJson);
    // the package's main is chosen before hello.js exists
    assertTrue(packageJson.contains("\"main\": \"index.js\""), packageJson);
    assertTrue(Files.readString(dir.resolve("hello.js")).startsWith("console.log(\"hello\")"));
  }
}
