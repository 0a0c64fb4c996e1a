// Stand-in for the host platform's XmlPatterns: starting points for patterns on XML tags and attribute values.
package com.intellij.patterns;

import org.jetbrains.annotations.NotNull;

public class XmlPatterns {
  public static @NotNull XmlAttributeValuePattern xmlAttributeValue() {
    return new XmlAttributeValuePattern();
  }

  public static @NotNull XmlTagPattern.Capture xmlTag() {
    return new XmlTagPattern.Capture();
  }
}
