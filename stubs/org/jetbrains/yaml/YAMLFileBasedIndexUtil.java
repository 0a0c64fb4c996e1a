// Stand-in for the YAML plug-in's YAMLFileBasedIndexUtil: the input filter of indexes over YAML files.
package org.jetbrains.yaml;

import com.intellij.util.indexing.FileBasedIndex;

public final class YAMLFileBasedIndexUtil {
  /** Takes the files of the YAML file type. */
  public static final FileBasedIndex.InputFilter YAML_INPUT_FILTER = file -> file.getFileType() == YAMLFileType.YML;

  private YAMLFileBasedIndexUtil() {
  }
}
