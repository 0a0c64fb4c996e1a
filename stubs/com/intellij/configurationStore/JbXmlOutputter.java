// Stand-in for the host platform's JbXmlOutputter: writes settings XML, with paths under the project folder turned back into $PROJECT_DIR$.
package com.intellij.configurationStore;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.Writer;

public final class JbXmlOutputter {
  private JbXmlOutputter() {
  }

  public static void collapseMacrosAndWrite(@NotNull Element element, @Nullable Project project, @NotNull Writer writer) throws IOException {
    VirtualFile baseDir = project == null ? null : project.getBaseDir();
    write(element, baseDir == null ? null : baseDir.getPath(), writer, "");
  }

  private static void write(Element element, String projectDir, Writer writer, String indent) throws IOException {
    writer.write(indent + "<" + element.getName());
    for (Attribute attribute : element.getAttributes()) {
      writer.write(" " + attribute.getName() + "=\"" + escape(collapse(attribute.getValue(), projectDir)) + "\"");
    }
    String text = element.getText();
    if (element.getChildren().isEmpty() && text.isEmpty()) {
      writer.write(" />\n");
      return;
    }
    writer.write(">");
    if (!text.isEmpty()) writer.write(escape(collapse(text, projectDir)));
    if (!element.getChildren().isEmpty()) {
      writer.write("\n");
      for (Element child : element.getChildren()) write(child, projectDir, writer, indent + "  ");
      writer.write(indent);
    }
    writer.write("</" + element.getName() + ">\n");
  }

  private static String collapse(String value, String projectDir) {
    // Only the project folder is collapsed, as plain text anywhere in the value; the platform's
    // writer uses the project's path macros, which cover more than this folder.
    return projectDir == null || projectDir.isEmpty() ? value : value.replace(projectDir, "$PROJECT_DIR$");
  }

  private static String escape(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
