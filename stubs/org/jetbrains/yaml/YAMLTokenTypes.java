// Stand-in for the YAML plug-in's YAMLTokenTypes: the token types of YAML text.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;

public interface YAMLTokenTypes {
  /** The key of a key-value pair. */
  IElementType SCALAR_KEY = new IElementType("scalar key", YAMLLanguage.INSTANCE);
}
