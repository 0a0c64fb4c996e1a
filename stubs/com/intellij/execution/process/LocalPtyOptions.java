// Stand-in for the host platform's LocalPtyOptions: pseudo-terminal settings of a local process.
package com.intellij.execution.process;

import com.intellij.openapi.util.SystemInfo;
import org.jetbrains.annotations.NotNull;

public final class LocalPtyOptions {
  public static final LocalPtyOptions DEFAULT = new LocalPtyOptions(false, false, -1, -1, false);

  private final boolean myConsoleMode;
  private final boolean myUseCygwinLaunch;
  private final int myInitialColumns;
  private final int myInitialRows;
  private final boolean myUseWinConPty;

  private LocalPtyOptions(boolean consoleMode, boolean useCygwinLaunch, int initialColumns, int initialRows, boolean useWinConPty) {
    myConsoleMode = consoleMode;
    myUseCygwinLaunch = useCygwinLaunch;
    myInitialColumns = initialColumns;
    myInitialRows = initialRows;
    myUseWinConPty = useWinConPty;
  }

  public boolean getConsoleMode() {
    return myConsoleMode;
  }

  public boolean getUseCygwinLaunch() {
    return myUseCygwinLaunch;
  }

  public int getInitialColumns() {
    return myInitialColumns;
  }

  public int getInitialRows() {
    return myInitialRows;
  }

  public boolean getUseWinConPty() {
    return myUseWinConPty;
  }

  public @NotNull Builder builder() {
    return new Builder(myConsoleMode, myUseCygwinLaunch, myInitialColumns, myInitialRows, myUseWinConPty);
  }

  /**
   * This is true on every Windows in this stub, while the platform's check depends on more than
   * the operating system alone.
   */
  public static boolean shouldUseWinConPty() {
    return SystemInfo.isWindows;
  }

  @Override
  public String toString() {
    return "consoleMode=" + myConsoleMode + ", useCygwinLaunch=" + myUseCygwinLaunch + ", initialColumns=" + myInitialColumns +
           ", initialRows=" + myInitialRows + ", useWinConPty=" + myUseWinConPty;
  }

  public static final class Builder {
    private boolean myConsoleMode;
    private boolean myUseCygwinLaunch;
    private int myInitialColumns;
    private int myInitialRows;
    private boolean myUseWinConPty;

    private Builder(boolean consoleMode, boolean useCygwinLaunch, int initialColumns, int initialRows, boolean useWinConPty) {
      myConsoleMode = consoleMode;
      myUseCygwinLaunch = useCygwinLaunch;
      myInitialColumns = initialColumns;
      myInitialRows = initialRows;
      myUseWinConPty = useWinConPty;
    }

    public @NotNull Builder consoleMode(boolean consoleMode) {
      myConsoleMode = consoleMode;
      return this;
    }

    public @NotNull Builder useCygwinLaunch(boolean useCygwinLaunch) {
      myUseCygwinLaunch = useCygwinLaunch;
      return this;
    }

    public @NotNull Builder initialColumns(int initialColumns) {
      myInitialColumns = initialColumns;
      return this;
    }

    public @NotNull Builder initialRows(int initialRows) {
      myInitialRows = initialRows;
      return this;
    }

    public @NotNull Builder useWinConPty(boolean useWinConPty) {
      myUseWinConPty = useWinConPty;
      return this;
    }

    public @NotNull LocalPtyOptions build() {
      return new LocalPtyOptions(myConsoleMode, myUseCygwinLaunch, myInitialColumns, myInitialRows, myUseWinConPty);
    }
  }
}
