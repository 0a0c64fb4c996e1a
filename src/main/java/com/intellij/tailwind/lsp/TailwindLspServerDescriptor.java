/*
 * Starts the bundled Tailwind CSS language server under the project's Node.js interpreter and
 * tailors its features. startServerProcess builds the NodeTargetRun that the two path-mapping
 * overrides later use to convert between local paths and paths on the interpreter's side.
 * Initialisation options and workspace configuration come from the project's Tailwind settings.
 * Completion items get a fixed priority, a type text and a colour-swatch icon, while
 * go-to-definition and formatting are switched off and code actions offer no intention actions.
 */
package com.intellij.tailwind.lsp;

import com.google.gson.JsonObject;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.execution.ProcessWithCmdLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.lsp.api.LspServerDescriptor;
import com.intellij.platform.lsp.api.customization.LspCodeActionsSupport;
import com.intellij.platform.lsp.api.customization.LspCompletionSupport;
import com.intellij.platform.lsp.api.customization.LspFormattingSupport;
import com.intellij.psi.css.impl.util.CssPsiColorUtil;
import com.intellij.tailwind.TailwindCssBundle;
import com.intellij.tailwind.settings.TailwindSettings;
import com.intellij.xml.util.ColorIconCache;

import icons.TailwindcssIcons;

import java.awt.Color;
import java.io.File;
import java.util.Objects;

import javax.swing.Icon;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.ConfigurationItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TailwindLspServerDescriptor extends LspServerDescriptor {
  /**
   * Shared by every server instance; it holds no per-project state.
   */
  private static final LspCompletionSupport COMPLETION_SUPPORT = new LspCompletionSupport() {
    @Override
    public @NotNull LookupElement createLookupElement(@NotNull CompletionParameters parameters, @NotNull CompletionItem item) {
      // Priority 21 ranks server suggestions by that weight against other contributors;
      // requireNonNull makes a null element from the base class fail right away instead of being
      // wrapped.
      return PrioritizedLookupElement.withPriority(Objects.requireNonNull(super.createLookupElement(parameters, item)), 21);
    }

    @Override
    protected @Nullable String getTypeText(@NotNull CompletionItem item) {
      return getCompletionItemDetailText(item);
    }

    @Override
    protected @NotNull Icon getIcon(@NotNull CompletionItem item) {
      return getCompletionIcon(item);
    }
  };

  /**
   * Keeps the server's code actions but turns off their intention-action form.
   */
  private static final LspCodeActionsSupport CODE_ACTIONS_SUPPORT = new LspCodeActionsSupport() {
    @Override
    public boolean getIntentionActionsSupport() {
      return false;
    }
  };

  /**
   * Null until startServerProcess runs; the path converters below depend on it.
   */
  private NodeTargetRun myNodeTargetRun;

  TailwindLspServerDescriptor(@NotNull Project project, @NotNull VirtualFile root) {
    // One server per root, shown under the name "Tailwind CSS".
    super(project, "Tailwind CSS", root);
  }

  @Override
  public boolean isSupportedFile(@NotNull VirtualFile file) {
    return TailwindLspServerSupportProvider.isSupportedFile(getProject(), file);
  }

  @Override
  public @NotNull GeneralCommandLine createCommandLine() {
    // The platform never uses this path, because startServerProcess builds its own command line.
    throw new RuntimeException("Not expected to be called because startServerProcess() is overridden");
  }

  @Override
  public @NotNull OSProcessHandler startServerProcess() throws ExecutionException {
    NodeJsInterpreter node = NodeJsInterpreterManager.getInstance(getProject()).getInterpreter();
    // Only local and WSL interpreters are accepted; any other kind, or no interpreter at all,
    // stops startup with a localised error.
    if (!(node instanceof NodeJsLocalInterpreter) && !(node instanceof WslNodeInterpreter)) {
      throw new ExecutionException(TailwindCssBundle.message("local.or.wsl.node.js.not.specified"));
    }

    File lspFile = JSLanguageServiceUtil.getPluginDirectory(getClass(), "server/tailwindcss-language-server");
    myNodeTargetRun = new NodeTargetRun(node, getProject(), null, NodeTargetRunOptions.of(false));
    TargetedCommandLineBuilder commandLineBuilder = myNodeTargetRun.getCommandLineBuilder();
    // The script path is converted to the target's form, so a WSL interpreter gets a path it can
    // open.
    commandLineBuilder.addParameter(myNodeTargetRun.path(lspFile.getPath()));
    // The server's working directory is the first root, which is the root given to the
    // constructor.
    commandLineBuilder.setWorkingDirectory(myNodeTargetRun.path(getRoots()[0].toNioPath()));

    LOG.info("Starting Tailwind LSP server. Node.js version " + node.getCachedVersion() + ", path: " + node.getPresentableName());
    ProcessWithCmdLine processWithCmdLine = myNodeTargetRun.startProcessEx();
    LOG.debug("Tailwind LSP server started:\n" + processWithCmdLine.getCommandLinePresentation());
    return processWithCmdLine.getProcessHandler();
  }

  @Override
  public @NotNull String getFilePath(@NotNull VirtualFile file) {
    try {
      // Maps an IDE path to the interpreter side, such as a WSL path. If this throws, including
      // when the server has not started yet and myNodeTargetRun is null, the error is logged and
      // the unconverted path is sent.
      return myNodeTargetRun.convertLocalPathToTargetPath(file.getPath());
    }
    catch (Exception e) {
      LOG.error(e);
    }
    return super.getFilePath(file);
  }

  @Override
  protected @Nullable VirtualFile findLocalFileByPath(@NotNull String path) {
    try {
      // The reverse mapping for paths the server reports, falling back to a lookup of the raw path
      // if conversion fails.
      return super.findLocalFileByPath(myNodeTargetRun.convertTargetPathToLocalPath(path));
    }
    catch (Exception e) {
      LOG.error(e);
    }
    return super.findLocalFileByPath(path);
  }

  @Override
  public @Nullable Object createInitializationOptions() {
    // The server receives userLanguages only when custom language mappings are configured;
    // otherwise no initialisation options are sent.
    JsonObject map = TailwindSettings.getCustomLanguagesGson(getProject());
    if (map != null) {
      JsonObject initializationOptions = new JsonObject();
      initializationOptions.add("userLanguages", map);
      return initializationOptions;
    }
    return null;
  }

  @Override
  public @Nullable Object getWorkspaceConfiguration(@NotNull ConfigurationItem item) {
    // The "editor" section always reports tabSize 4, "tailwindCSS" returns the parsed user
    // settings, and any other section goes to the base class.
    if ("editor".equals(item.getSection())) {
      JsonObject result = new JsonObject();
      result.addProperty("tabSize", 4);
      return result;
    }
    if ("tailwindCSS".equals(item.getSection())) {
      return TailwindSettings.getParsedLspConfigurationGson(getProject());
    }
    return super.getWorkspaceConfiguration(item);
  }

  @Override
  public @Nullable LspCodeActionsSupport getLspCodeActionsSupport() {
    return CODE_ACTIONS_SUPPORT;
  }

  @Override
  public boolean getLspGoToDefinitionSupport() {
    // Go-to-definition is not taken from the server.
    return false;
  }

  @Override
  public @Nullable LspFormattingSupport getLspFormattingSupport() {
    // Null means no formatting support from this server.
    return null;
  }

  @Override
  public @Nullable LspCompletionSupport getLspCompletionSupport() {
    return COMPLETION_SUPPORT;
  }

  /**
   * Prefers the item's detail. A colour item without detail falls back to plain-string
   * documentation shaped like "rgb(...)", such as "rgb(10, 20, 30)". Markup documentation makes
   * getLeft return null, so no text is shown.
   */
  private static @Nullable String getCompletionItemDetailText(@NotNull CompletionItem completionItem) {
    if (completionItem.getDetail() != null) {
      return completionItem.getDetail();
    }
    else if (completionItem.getKind() == CompletionItemKind.Color) {
      var preview = completionItem.getDocumentation();
      if (preview != null) {
        String previewText = preview.getLeft();
        if (previewText != null && previewText.startsWith("rgb(") && previewText.endsWith(")")) {
          return previewText;
        }
      }
    }
    return null;
  }

  private static @NotNull Icon getCompletionIcon(@NotNull CompletionItem completionItem) {
    if (completionItem.getKind() == CompletionItemKind.Color) {
      var preview = completionItem.getDocumentation();
      if (preview != null) {
        String previewText = preview.getLeft();
        if (previewText != null && previewText.startsWith("rgb(") && previewText.endsWith(")")) {
          // Strips the wrapper, so "rgb(10, 20, 30)" becomes "10, 20, 30" before it is parsed as
          // RGB components.
          String colorText = previewText.substring("rgb(".length(), previewText.length() - 1);
          Color color = CssPsiColorUtil.getColorInRGBsFunctions(colorText);
          // Unparseable colour text falls through to the default icon.
          if (color != null) {
            // Color swatch icon for color completions
            return ColorIconCache.getIconCache().getIcon(color, 16);
          }
        }
      }
    }
    // The default for non-colour items and any colour item whose preview cannot be read.
    return TailwindcssIcons.Tailwind_16;
  }
}
