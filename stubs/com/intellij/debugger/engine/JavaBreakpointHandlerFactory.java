// Stand-in for the host Java debugger's JavaBreakpointHandlerFactory: the extension that gives each debug process a breakpoint handler.
package com.intellij.debugger.engine;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public interface JavaBreakpointHandlerFactory {
  ExtensionPointName<JavaBreakpointHandlerFactory> EP_NAME = new ExtensionPointName<>("com.intellij.debugger.javaBreakpointHandlerFactory");

  JavaBreakpointHandler createHandler(@NotNull DebugProcessImpl process);
}
