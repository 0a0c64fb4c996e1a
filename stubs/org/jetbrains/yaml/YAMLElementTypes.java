// Stand-in for the YAML plug-in's YAMLElementTypes: the element types of a YAML file's tree.
package org.jetbrains.yaml;

import com.intellij.psi.tree.IElementType;

public interface YAMLElementTypes {
  IElementType KEY_VALUE_PAIR = new IElementType("Key value pair", YAMLLanguage.INSTANCE);
}
