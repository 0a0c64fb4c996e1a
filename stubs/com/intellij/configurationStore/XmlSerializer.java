// Stand-in for the host platform's configurationStore XmlSerializer functions: bean settings written into and read from an element.
package com.intellij.configurationStore;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public final class XmlSerializer {
  private XmlSerializer() {
  }

  public static void serializeObjectInto(@NotNull Object bean, @NotNull Element target) {
    com.intellij.util.xmlb.XmlSerializer.serializeObjectInto(bean, target);
  }

  public static void deserializeInto(@NotNull Element element, @NotNull Object bean) {
    com.intellij.util.xmlb.XmlSerializer.deserializeInto(element, bean);
  }
}
