/*
 * Provides the settings page for the Docker and Docker Compose executable paths. A two-row panel
 * is backed by the DockerSettings instance: reset and apply copy raw field text in each direction,
 * and isModified compares it. Each field gets a synchronous path check and an asynchronous version
 * check that runs the tool after typing pauses. The compose check also sets a shared observable
 * flag, which shows a link that points compose at the docker executable.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerSettings
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.JBTextFieldWithHint
import com.intellij.docker.ui.utils.withValidator
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.util.addDocumentListener
import com.intellij.openapi.options.BoundSearchableConfigurable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ConcurrencyUtil
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import javax.swing.event.DocumentEvent
import org.jetbrains.annotations.Nls

class DockerToolsConfigurable :
  BoundSearchableConfigurable(
    DockerBundle.message("configurable.DockerToolsConfigurable.display.name"),
    "reference.settingsdialog.project.docker",
    "reference.settingsDialog.application.dockerMachine",
  ),
  Configurable.NoScroll {

  /**
   * Read once at construction; reset fills the fields from it and apply writes the field text back
   * to it.
   */
  private val settingsInstance = DockerSettings.getInstance()

  private val myDockerPath = TextFieldWithBrowseButton(JBTextFieldWithHint())
  private val myDockerComposePath = TextFieldWithBrowseButton(JBTextFieldWithHint())

  /**
   * Seeded from the stored compose path so the link shows correctly before any validation has run;
   * the compose validator updates it on each check.
   */
  private val myMoveToComposeV2Visible = AtomicProperty(settingsInstance.dockerComposePath.isDockerComposeV1())

  override fun createPanel(): DialogPanel =
    panel {
      // The panel's disposable owns the validators, the document listeners and the version-check
      // executors, so all of them stop when the panel is disposed.
      val panelDisposable = disposable!!

      row(DockerBundle.message("settings.docker.executable")) {
        cell(myDockerPath)
          .withFileDescriptor(DockerBundle.message("settings.choose.docker.executable.location"), DOCKER_DEFAULT_EXECUTABLE)
          .align(AlignX.FILL)
          .withValidator(panelDisposable) { textField ->
            val path = textField.text.trim()
            // Returns null when the path passes, which leaves the field without an error.
            defaultPathValidation(path, textField, DOCKER_DEFAULT_EXECUTABLE)
          }
          .installExecValidator(panelDisposable, false)
      }

      row(DockerBundle.message("settings.docker.compose.executable")) {
        cell(myDockerComposePath)
          .withFileDescriptor(DockerBundle.message("settings.choose.docker.compose.executable.location"), DOCKER_DEFAULT_EXECUTABLE, DOCKER_COMPOSE_DEFAULT_EXECUTABLE)
          .align(AlignX.FILL)
          .withValidator(panelDisposable) { textField ->
            val path = textField.text.trim()

            // A path error hides the link and becomes the result. A valid path ending in the v1
            // name, such as "/usr/local/bin/docker-compose", shows the link and returns only a
            // warning. A valid path such as "/usr/bin/docker" hides the link and returns null.
            defaultPathValidation(path, textField, DOCKER_DEFAULT_EXECUTABLE, DOCKER_COMPOSE_DEFAULT_EXECUTABLE)?.also {
              myMoveToComposeV2Visible.set(false)
            } ?: run {
              if (path.isDockerComposeV1()) {
                myMoveToComposeV2Visible.set(true)

                ValidationInfo(
                  DockerBundle.message("DockerToolsConfigurable.message.compose.v1.deprecated"),
                  textField,
                ).asWarning()
              }
              else {
                myMoveToComposeV2Visible.set(false)
                null
              }
            }
          }
          .installExecValidator(panelDisposable, true)
      }

      row {
        // The link switches the compose path to the docker executable (compose v2)
        comment(DockerBundle.message("DockerToolsConfigurable.compose.move.to.v2.comment")) {
          // Copies the stored docker path, not any unapplied text in the docker field, into the
          // compose field.
          myDockerComposePath.text = settingsInstance.dockerPath
        }.visibleIf(myMoveToComposeV2Visible)
      }
    }

  /**
   * Compares untrimmed text, so trailing whitespace alone counts as a change, even though the
   * validators trim it.
   */
  override fun isModified(): Boolean =
    myDockerPath.text != settingsInstance.dockerPath ||
    myDockerComposePath.text != settingsInstance.dockerComposePath

  override fun apply() {
    // Stores the raw text even when validation reported an error or a warning.
    settingsInstance.dockerPath = myDockerPath.text
    settingsInstance.dockerComposePath = myDockerComposePath.text
  }

  override fun reset() {
    myDockerPath.text = settingsInstance.dockerPath
    myDockerComposePath.text = settingsInstance.dockerComposePath
  }

  /**
   * Checks run in order and the first failure wins: file-name suffix, then existence, then
   * not-a-directory. "/opt/docker.bak" fails the suffix test before the disk is touched, while
   * "/opt/mydocker" passes it because only endsWith is used. check throws if no executable names
   * are given.
   */
  private fun defaultPathValidation(path: String, component: TextFieldWithBrowseButton, vararg executables: String): ValidationInfo? {
    check(executables.isNotEmpty())
    return when {
      executables.none { path.endsWith(it) } -> {
        ValidationInfo(DockerBundle.message("DockerToolsConfigurable.message.not.valid.executable", path), component)
      }

      !File(path).exists() -> {
        ValidationInfo(DockerBundle.message("DockerToolsConfigurable.message.does.not.exists", path), component)
      }

      File(path).isDirectory -> {
        ValidationInfo(DockerBundle.message("DockerToolsConfigurable.message.not.executable", path), component)
      }

      else -> null
    }
  }
}

/**
 * Executable names are platform-dependent so the suffix checks and the chooser filter match
 * Windows ".exe" files.
 */
internal val DOCKER_DEFAULT_EXECUTABLE = if (SystemInfo.isWindows) "docker.exe" else "docker"
internal val DOCKER_COMPOSE_DEFAULT_EXECUTABLE =
  if (SystemInfo.isWindows) "docker-compose.exe" else "docker-compose"

/**
 * Compose v1 is recognised only by the path suffix, for example "C:\bin\docker-compose.exe" on
 * Windows.
 */
internal fun String.isDockerComposeV1() = endsWith(DOCKER_COMPOSE_DEFAULT_EXECUTABLE)

/**
 * Runs the tool and returns Success with the version token, Success(null) when the output has no
 * token, or Failure carrying stderr or the exception message. For output "Docker version 1.2.3,
 * build x" the regex yields "1.2.3", because the comma ends the character class.
 */
internal fun getExecVersion(execPath: String, isCompose: Boolean): Result<String?> = try {
  // Extracts the version token that follows the word "version" in the tool output
  val getVersionFunc: (String) -> String? = {
    val matcher = Pattern.compile("version\\s+(?<version>[\\d.\\w]+)").matcher(it)
    if (matcher.find()) matcher.group("version") else null
  }
  val cli = CliExecutor(execPath)
  val command = buildList {
    // When the compose field points at the docker executable, the version is asked for through the
    // "compose version" subcommand; every other case uses "--version".
    if (isCompose && execPath.endsWith(DOCKER_DEFAULT_EXECUTABLE)) {
      add("compose")
      add("version")
    } else {
      add("--version")
    }
  }
  // The bounded await turns a hanging tool into a TimeoutException, which is reported as a
  // Failure.
  val result = cli.execAsyncWithResult(command).await(3000)
  if (result.exitCode == 0)
    // Stdout lines are joined with spaces so the regex searches a single string.
    Result.Success(getVersionFunc(result.stdOut.joinToString(" ")))
  else
    Result.Failure(result.stdErr.joinToString(" "))
}
catch (e: TimeoutException) {
  // Falls back to a bundled message when the exception has no message.
  Result.Failure(e.message ?: DockerBundle.message("ExternalTool.timeout.exceeded"))
}
catch (e: ExecutionException) {
  Result.Failure(e.message ?: DockerBundle.message("DockerToolsConfigurable.message.can't.find.executable"))
}

internal fun Cell<TextFieldWithBrowseButton>.installExecValidator(disposable: Disposable, isCompose: Boolean) {
  // Holds the most recent field text for the scheduled check to read.
  val scheduledExecutable = AtomicReference("")
  // Each field gets its own single-thread scheduler; shutdownNow on disposal drops pending checks
  // and interrupts a running one.
  val executorService = ConcurrencyUtil.newSingleScheduledThreadExecutor("Docker Executable Version")
  Disposer.register(disposable, Disposable { executorService.shutdownNow() })

  var scheduledFuture: ScheduledFuture<*>? = null
  val textField = component.textField as JBTextFieldWithHint
  textField.document.addDocumentListener(disposable, object : DocumentAdapter() {
    override fun textChanged(e: DocumentEvent) {
      val application = ApplicationManager.getApplication()
      // No version checks are scheduled in headless environments.
      if (application.isHeadlessEnvironment) {
        return
      }

      // Captured so the later UI callbacks can run while the modal settings dialog is open.
      val modalityState = ModalityState.current()
      val currentDockerExecutable = textField.text
      scheduledExecutable.set(currentDockerExecutable)
      // Debounce: only the latest edit triggers a version check
      scheduledFuture?.cancel(false)

      // Runs 1500 ms after the last edit. cancel(false) lets an already running check finish, and
      // its result is then dropped by the text comparison below.
      scheduledFuture = executorService.schedule(1500) {
        val dockerExecutable = scheduledExecutable.get()
        if (scheduledExecutable.get() != dockerExecutable) {
          return@schedule
        }

        var validationInfo: ValidationInfo? = null
        // Blocks the worker thread until the field's current validation state is read on the UI
        // thread.
        ApplicationManager.getApplication().invokeAndWait({
          validationInfo = ComponentValidator.getInstance(component)?.validationInfo
        }, modalityState)
        val currentValidationInfo = validationInfo
        // A hard path error skips running the tool and clears the hint. A warning, such as the
        // compose v1 one, still lets the check proceed.
        if (currentValidationInfo != null && !currentValidationInfo.warning) {
          ApplicationManager.getApplication().invokeLater(modalityState) {
            textField.hint = null
          }
          return@schedule
        }

        // The tool runs on the worker thread, so a slow executable never blocks the UI.
        when (val result = getExecVersion(dockerExecutable, isCompose)) {
          is Result.Success -> {
            ApplicationManager.getApplication().invokeLater(modalityState) {
              // Applies the result only if the field still holds the text that was checked; stale
              // results are ignored.
              if (currentDockerExecutable == textField.text) {
                textField.hint = result.value
                ComponentValidator.getInstance(component)?.let { it ->
                  if (currentValidationInfo != null && !currentValidationInfo.warning) it.updateInfo(null)
                }
              }
            }
          }

          is Result.Failure -> {
            ApplicationManager.getApplication().invokeLater(modalityState) {
              if (currentDockerExecutable == textField.text) {
                textField.hint = null
                ComponentValidator.getInstance(component)?.let {
                  // Shows the failure as an error on the field, using the stderr text or the
                  // exception message.
                  it.updateInfo(ValidationInfo(result.errorMessage, component))
                }
              }
            }
          }
        }
      }
    }
  })
}

/**
 * Reorders the arguments so callers can pass the modality state and a trailing lambda.
 */
internal fun Application.invokeLater(modalityState: ModalityState, func: () -> Unit) {
  invokeLater(func, modalityState)
}

/**
 * The delay is in milliseconds.
 */
private fun ScheduledExecutorService.schedule(delay: Long, func: () -> Unit): ScheduledFuture<*> =
  schedule(func, delay, TimeUnit.MILLISECONDS)

internal fun Cell<TextFieldWithBrowseButton>.withFileDescriptor(
  @Nls title: String,
  vararg filePrefixes: String,
): Cell<TextFieldWithBrowseButton> {
  check(filePrefixes.isNotEmpty())
  return let {
    // Allows selecting a single file only. Files are filtered by name prefix, so the "docker"
    // prefix also admits "docker-compose".
    val descriptor = FileChooserDescriptor(true, false, false, false, false, false)
      .withFileFilter { file -> filePrefixes.any { file.name.startsWith(it) } }
    // Attaches the chooser to the browse button using the given title.
    it.component.addBrowseFolderListener(title, null, null, descriptor)
    it
  }
}
