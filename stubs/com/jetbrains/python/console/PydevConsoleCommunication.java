// Stand-in for the Python plug-in's PydevConsoleCommunication: the link to a running Python console's process.
package com.jetbrains.python.console;

import com.jetbrains.python.debugger.PyFrameAccessor;

public abstract class PydevConsoleCommunication implements PyFrameAccessor {
}
