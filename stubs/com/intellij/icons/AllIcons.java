// Stand-in for the host platform's AllIcons: blank 16x16 icons under the names the code uses (add more names in place).
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class AllIcons {
  /**
   * Every icon in this stub is a blank 16x16 one made by IconLoader.blank, unlike the platform's
   * AllIcons, whose fields load the platform's own icon images.
   */
  private static @NotNull Icon load() {
    return IconLoader.blank(16, 16);
  }

  public static final class Actions {
    public static final @NotNull Icon Annotate = load();
    public static final @NotNull Icon Cancel = load();
    public static final @NotNull Icon Checked = load();
    public static final @NotNull Icon CloseHovered = load();
    public static final @NotNull Icon Collapseall = load();
    public static final @NotNull Icon Commit = load();
    public static final @NotNull Icon Compile = load();
    public static final @NotNull Icon Copy = load();
    public static final @NotNull Icon Download = load();
    public static final @NotNull Icon Edit = load();
    public static final @NotNull Icon EditSource = load();
    public static final @NotNull Icon Execute = load();
    public static final @NotNull Icon StartDebugger = load();
    public static final @NotNull Icon Expandall = load();
    public static final @NotNull Icon Find = load();
    public static final @NotNull Icon FindAndShowNextMatches = load();
    public static final @NotNull Icon GC = load();
    public static final @NotNull Icon InlayDropTriangle = load();
    public static final @NotNull Icon Install = load();
    public static final @NotNull Icon MenuOpen = load();
    public static final @NotNull Icon MenuSaveall = load();
    public static final @NotNull Icon More = load();
    public static final @NotNull Icon Refresh = load();
    public static final @NotNull Icon Restart = load();
    public static final @NotNull Icon RestartFrame = load();
    public static final @NotNull Icon RunAll = load();
    public static final @NotNull Icon StopRefresh = load();
    public static final @NotNull Icon Suspend = load();
  }

  public static final class Debugger {
    public static final @NotNull Icon Db_db_object = load();
    public static final @NotNull Icon EvaluationResult = load();
    public static final @NotNull Icon Frame = load();
    public static final @NotNull Icon PromptInput = load();
    public static final @NotNull Icon PromptInputHistory = load();
    public static final @NotNull Icon ShowCurrentFrame = load();
  }

  public static final class FileTypes {
    public static final @NotNull Icon Any_type = load();
    public static final @NotNull Icon Diagram = load();
    public static final @NotNull Icon Html = load();
    public static final @NotNull Icon JavaScript = load();
    public static final @NotNull Icon Json = load();
  }

  public static final class General {
    public static final @NotNull Icon Add = load();
    public static final @NotNull Icon BalloonError = load();
    public static final @NotNull Icon BalloonInformation = load();
    public static final @NotNull Icon BalloonWarning = load();
    public static final @NotNull Icon ContextHelp = load();
    public static final @NotNull Icon Beta = load();
    public static final @NotNull Icon Dropdown = load();
    public static final @NotNull Icon DropdownGutter = load();
    public static final @NotNull Icon Error = load();
    public static final @NotNull Icon LinkDropTriangle = load();
    public static final @NotNull Icon ErrorDialog = load();
    public static final @NotNull Icon ExclMark = load();
    public static final @NotNull Icon Filter = load();
    public static final @NotNull Icon GearPlain = load();
    public static final @NotNull Icon Information = load();
    public static final @NotNull Icon InlineAdd = load();
    public static final @NotNull Icon InlineAddHover = load();
    public static final @NotNull Icon InlineCopy = load();
    public static final @NotNull Icon InlineCopyHover = load();
    public static final @NotNull Icon InspectionsEye = load();
    public static final @NotNull Icon QuestionDialog = load();
    public static final @NotNull Icon Settings = load();
    public static final @NotNull Icon Warning = load();
    public static final @NotNull Icon WarningDialog = load();
    public static final @NotNull Icon Web = load();
  }

  public static final class Graph {
    public static final @NotNull Icon NodeSelectionMode = load();
    public static final @NotNull Icon SnapToGrid = load();
  }

  public static final class Gutter {
    public static final @NotNull Icon ImplementedMethod = load();
    public static final @NotNull Icon ImplementingMethod = load();
    public static final @NotNull Icon JavadocRead = load();
    public static final @NotNull Icon OverridingMethod = load();
  }

  public static final class Hierarchy {
    public static final @NotNull Icon Subtypes = load();
  }

  public static final class Ide {
    public static final @NotNull Icon FatalError = load();
    public static final @NotNull Icon Link = load();
  }

  public static final class Nodes {
    public static final @NotNull Icon Alias = load();
    public static final @NotNull Icon Console = load();
    public static final @NotNull Icon Deploy = load();
    public static final @NotNull Icon Folder = load();
    public static final @NotNull Icon Gvariable = load();
    public static final @NotNull Icon JarDirectory = load();
    public static final @NotNull Icon Method = load();
    public static final @NotNull Icon Parameter = load();
    public static final @NotNull Icon Padlock = load();
    public static final @NotNull Icon Module = load();
    public static final @NotNull Icon PpLib = load();
    public static final @NotNull Icon PpLibFolder = load();
    public static final @NotNull Icon PpWeb = load();
    public static final @NotNull Icon Property = load();
    public static final @NotNull Icon PropertyRead = load();
    public static final @NotNull Icon PropertyReadStatic = load();
    public static final @NotNull Icon PropertyReadWrite = load();
    public static final @NotNull Icon PropertyReadWriteStatic = load();
    public static final @NotNull Icon PropertyWrite = load();
    public static final @NotNull Icon PropertyWriteStatic = load();
    public static final @NotNull Icon Symlink = load();
    public static final @NotNull Icon Tag = load();
    public static final @NotNull Icon Test = load();
    public static final @NotNull Icon TestGroup = load();
    public static final @NotNull Icon Type = load();
    public static final @NotNull Icon Undeploy = load();
    public static final @NotNull Icon Unknown = load();
    public static final @NotNull Icon Variable = load();
  }

  public static final class ObjectBrowser {
    public static final @NotNull Icon FlattenModules = load();
    public static final @NotNull Icon Sorted = load();
  }

  public static final class RunConfigurations {
    public static final @NotNull Icon Application = load();
    public static final @NotNull Icon InvalidConfigurationLayer = load();
    public static final @NotNull Icon Scroll_down = load();
    public static final @NotNull Icon Scroll_up = load();
    public static final @NotNull Icon TestIgnored = load();
    public static final @NotNull Icon TestPaused = load();

    public static final class TestState {
      public static final @NotNull Icon Green2 = load();
      public static final @NotNull Icon Red2 = load();
      public static final @NotNull Icon Run = load();
      public static final @NotNull Icon Run_run = load();
      public static final @NotNull Icon Yellow2 = load();
    }
  }

  public static final class Toolwindows {
    public static final @NotNull Icon ToolWindowDebugger = load();
    public static final @NotNull Icon ToolWindowMessages = load();
    public static final @NotNull Icon ToolWindowStructure = load();
  }

  public static final class Vcs {
    public static final @NotNull Icon History = load();
  }
}
