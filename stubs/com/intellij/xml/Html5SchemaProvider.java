// Stand-in for the XML support's Html5SchemaProvider: where the HTML5 schema lies.
package com.intellij.xml;

import org.jetbrains.annotations.NotNull;

public abstract class Html5SchemaProvider {
  /** The HTML5 schema's location, given by the system property {@code html5.schema.location}; empty where none is set. */
  public static @NotNull String getHtml5SchemaLocation() {
    return System.getProperty("html5.schema.location", "");
  }
}
