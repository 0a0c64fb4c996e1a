// Stand-in for the host platform's StdFileTypes: the file types of JSP pages (JSP), XML-syntax JSP documents (JSPX) and XML, as plain file types.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class StdFileTypes {
  public static final FileType JSP = new Std("JSP", "Java Server Pages", "jsp");
  public static final FileType JSPX = new Std("JSPX", "Java Server Pages in XML syntax", "jspx");
  public static final FileType XML = new Std("XML", "XML", "xml");

  private StdFileTypes() {
  }

  private record Std(@NotNull String name, @NotNull String description, @NotNull String extension) implements FileType {
    @Override
    public @NotNull String getName() {
      return name;
    }

    @Override
    public @NotNull String getDescription() {
      return description;
    }

    @Override
    public @NotNull String getDefaultExtension() {
      return extension;
    }

    @Override
    public Icon getIcon() {
      return null;
    }

    @Override
    public boolean isBinary() {
      return false;
    }
  }
}
