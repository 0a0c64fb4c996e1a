// Stand-in for the host platform's plain-text PsiFile: the file's text as one leaf, for languages with no parser definition.
package host;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiPlainTextFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import org.jetbrains.annotations.NotNull;

public class PsiPlainTextFileImpl extends PsiFileImpl implements PsiPlainTextFile {
  /**
   * These element types are made here, not taken from PlainTextTokenTypes as in the platform, so
   * identity checks against those types fail.
   */
  public static final IFileElementType PLAIN_TEXT_FILE = new IFileElementType("PLAIN_TEXT_FILE", PlainTextLanguage.INSTANCE);
  public static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", PlainTextLanguage.INSTANCE);

  public PsiPlainTextFileImpl(@NotNull FileViewProvider viewProvider) {
    super(PLAIN_TEXT_FILE, PLAIN_TEXT_FILE, viewProvider);
  }

  @Override
  public @NotNull Language getLanguage() {
    return getViewProvider().getBaseLanguage();
  }

  @Override
  protected @NotNull FileElement buildTree() {
    CharSequence text = getViewProvider().getContents();
    FileElement root = new FileElement(PLAIN_TEXT_FILE, text);
    if (text.length() > 0) root.rawAddChildren(new LeafPsiElement(PLAIN_TEXT, text));
    root.setPsi(this);
    return root;
  }
}
