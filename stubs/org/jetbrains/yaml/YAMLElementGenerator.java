// Stand-in for the YAML plug-in's YAMLElementGenerator: makes YAML elements from text, read from a throwaway YAML file.
package org.jetbrains.yaml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLElementGenerator {
  private final @NotNull Project myProject;

  public YAMLElementGenerator(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull YAMLElementGenerator getInstance(@NotNull Project project) {
    return new YAMLElementGenerator(project);
  }

  public @NotNull YAMLFile createDummyYamlWithText(@NotNull String text) {
    return (YAMLFile)PsiFileFactory.getInstance(myProject).createFileFromText("temp." + YAMLFileType.YML.getDefaultExtension(), YAMLFileType.YML, text);
  }

  /**
   * A `key: value` pair. A value that reads as a block mapping or sequence goes on the lines below the key, two spaces in (its lines
   * keep their indents relative to each other); any other value follows the key on its line.
   */
  public @NotNull YAMLKeyValue createYamlKeyValue(@NotNull String keyName, @NotNull String valueText) {
    String[] lines = valueText.split("\n", -1);
    int commonIndent = Integer.MAX_VALUE;
    for (String line : lines) {
      if (!line.isBlank()) commonIndent = Math.min(commonIndent, line.length() - line.stripLeading().length());
    }
    StringBuilder block = new StringBuilder();
    for (String line : lines) {
      if (!line.isBlank()) block.append("\n  ").append(line.substring(commonIndent));
    }
    String text = isBlockCollection(block.toString()) ? keyName + ":" + block
                  : valueText.isEmpty() ? keyName + ":" : keyName + ": " + valueText;
    YAMLValue topLevelValue = createDummyYamlWithText(text).getDocuments().get(0).getTopLevelValue();
    return ((YAMLMapping)topLevelValue).getKeyValues().iterator().next();
  }

  /** A line break. */
  public @NotNull PsiElement createEol() {
    return new LeafPsiElement(TokenType.WHITE_SPACE, "\n");
  }

  /** An indent of the given number of spaces. */
  public @NotNull PsiElement createIndent(int size) {
    return new LeafPsiElement(TokenType.WHITE_SPACE, " ".repeat(size));
  }

  private boolean isBlockCollection(@NotNull String text) {
    String start = text.strip();
    if (start.isEmpty() || start.startsWith("{") || start.startsWith("[")) return false;
    var documents = createDummyYamlWithText(text).getDocuments();
    YAMLValue value = documents.isEmpty() ? null : documents.get(0).getTopLevelValue();
    return value instanceof YAMLMapping || value instanceof YAMLSequence;
  }
}
