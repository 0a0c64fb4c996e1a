// Stand-in for the host platform's JDomSerializationUtil: finds a named component in a settings file's root element.
package org.jetbrains.jps.model.serialization;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JDomSerializationUtil {
  private JDomSerializationUtil() {
  }

  public static @Nullable Element findComponent(@Nullable Element root, @NotNull String componentName) {
    if (root == null) return null;
    for (Element component : root.getChildren("component")) {
      if (componentName.equals(component.getAttributeValue("name"))) return component;
    }
    return null;
  }
}
