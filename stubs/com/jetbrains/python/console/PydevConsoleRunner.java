// Stand-in for the Python plug-in's PydevConsoleRunner: starts Python consoles; its key finds a console file's communication.
package com.jetbrains.python.console;

import com.intellij.openapi.util.Key;

public interface PydevConsoleRunner {
  Key<Object> CONSOLE_COMMUNICATION_KEY = Key.create("PYDEV_CONSOLE_COMMUNICATION_KEY");
}
