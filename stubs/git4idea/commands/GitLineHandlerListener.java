// Stand-in for the git plug-in's GitLineHandlerListener: receives a git command's output line by line.
package git4idea.commands;

import com.intellij.openapi.util.Key;

public interface GitLineHandlerListener {
  void onLineAvailable(String line, Key<?> outputType);
}
