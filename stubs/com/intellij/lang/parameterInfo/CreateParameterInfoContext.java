// Stand-in for the host platform's CreateParameterInfoContext: where parameter info was asked for.
package com.intellij.lang.parameterInfo;

import com.intellij.openapi.editor.Editor;

public interface CreateParameterInfoContext {
  Editor getEditor();

  int getOffset();
}
