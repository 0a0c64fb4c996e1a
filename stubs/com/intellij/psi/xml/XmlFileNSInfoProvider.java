// Stand-in for the XML support's XmlFileNSInfoProvider (xml.fileNSInfoProvider): a file's default namespaces and doctype handling.
package com.intellij.psi.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlFileNSInfoProvider {
  String @Nullable [] @NotNull [] getDefaultNamespaces(@NotNull XmlFile file);

  boolean overrideNamespaceFromDocType(@NotNull XmlFile file);
}
