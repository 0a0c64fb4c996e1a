// Stand-in for the JSON plug-in's JsonPsiUtil: adds a property to an object by editing the file's document (the tree is
// parsed again from it).
package com.intellij.json.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class JsonPsiUtil {
  private JsonPsiUtil() {
  }

  /**
   * Puts the property's text into the object, first (after its opening brace) or after its last property, with the comma
   * it needs; gives the property as parsed back from the file.
   */
  public static @NotNull PsiElement addProperty(@NotNull JsonObject jsonObject, @NotNull JsonProperty property, boolean first) {
    PsiFile file = jsonObject.getContainingFile();
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(file.getProject());
    Document document = documentManager.getDocument(file);
    if (document == null) throw new IncorrectOperationException("the object is in no file with a document");
    List<JsonProperty> properties = jsonObject.getPropertyList();
    int offset;
    String text;
    if (first || properties.isEmpty()) {
      offset = jsonObject.getTextRange().getStartOffset() + 1;
      text = property.getText() + (properties.isEmpty() ? "" : ",");
    }
    else {
      offset = properties.get(properties.size() - 1).getTextRange().getEndOffset();
      text = "," + property.getText();
    }
    int propertyStart = offset + (text.startsWith(",") ? 1 : 0);
    document.insertString(offset, text);
    documentManager.commitDocument(document);
    PsiElement added = file.findElementAt(propertyStart);
    while (added != null && !(added instanceof JsonProperty)) added = added.getParent();
    if (added == null) throw new IncorrectOperationException("the property was not parsed back");
    return added;
  }
}
