// Stand-in for the JSON plug-in's JsonElementGenerator: makes JSON tree elements from text.
package com.intellij.json.psi;

import com.intellij.json.JsonLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import org.jetbrains.annotations.NotNull;

public class JsonElementGenerator {
  private final Project myProject;

  public JsonElementGenerator(@NotNull Project project) {
    myProject = project;
  }

  public @NotNull PsiFile createDummyFile(@NotNull String content) {
    PsiFile file = PsiFileFactory.getInstance(myProject).createFileFromText("dummy.json", JsonLanguage.INSTANCE, content);
    if (file == null) throw new IllegalStateException("JSON files cannot be parsed here");
    return file;
  }

  @SuppressWarnings("unchecked")
  public <T extends JsonValue> @NotNull T createValue(@NotNull String content) {
    return (T)((JsonFile)createDummyFile(content)).getTopLevelValue();
  }

  public @NotNull JsonObject createObject(@NotNull String content) {
    return createValue("{" + content + "}");
  }

  public @NotNull JsonProperty createProperty(@NotNull String name, @NotNull String value) {
    return createObject("\"" + name + "\": " + value).getPropertyList().get(0);
  }

  /** A string literal of the text, with its quotes and backslashes escaped. */
  public @NotNull JsonStringLiteral createStringLiteral(@NotNull String unescapedContent) {
    // Only backslashes and double quotes are escaped here; the plug-in escapes other special
    // characters as well, such as a newline.
    return createValue("\"" + unescapedContent.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
  }

  public @NotNull PsiElement createComma() {
    JsonArray array = createValue("[1,2]");
    return array.getValueList().get(0).getNextSibling();
  }
}
