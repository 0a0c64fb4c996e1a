// Stand-in for the YAML plug-in's YAMLFileImpl: reads the documents from the file's text with SnakeYAML into a tree of elements
// that know their parents and ranges (read again when the text changes); text that stops parsing ends the list at the documents
// read so far. An edit (see YAMLPsiElementImpl's add and replace) changes the file's document, and the elements read before keep
// their text: those after the edit move, the edited element and its parents grow or shrink with it.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLFileType;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YAMLFileImpl extends PsiFileBase implements YAMLFile {
  private String myDocumentsText;
  private List<YAMLDocument> myDocuments;
  private final List<WeakReference<YAMLValue>> myReadValues = new ArrayList<>();

  public YAMLFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, YAMLLanguage.INSTANCE);
  }

  @Override
  public @NotNull FileType getFileType() {
    return YAMLFileType.YML;
  }

  @Override
  public synchronized @NotNull List<YAMLDocument> getDocuments() {
    String text = getText();
    if (myDocuments != null && text.equals(myDocumentsText)) return myDocuments;
    List<YAMLDocument> documents = new ArrayList<>();
    try {
      for (Node node : new Yaml(new LoaderOptions()).composeAll(new StringReader(text))) {
        YAMLValue value = node == null ? null : toValue(node, text, this);
        if (value != null) myReadValues.add(new WeakReference<>(value));
        documents.add(new YAMLDocument(value));
      }
    }
    catch (YAMLException ignored) {
    }
    myDocumentsText = text;
    myDocuments = documents;
    return documents;
  }

  /** The top-level values of the documents: the file's tree goes on in the documents' trees. */
  @Override
  public PsiElement @NotNull [] getChildren() {
    List<PsiElement> children = new ArrayList<>();
    for (YAMLDocument document : getDocuments()) {
      if (document.getTopLevelValue() != null) children.add(document.getTopLevelValue());
    }
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public @Nullable PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  @Override
  public @Nullable PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  /** The deepest element of the documents' trees at the offset, or the file's own leaf outside them. */
  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    for (YAMLDocument document : getDocuments()) {
      YAMLValue value = document.getTopLevelValue();
      TextRange range = value == null ? null : value.getTextRange();
      if (range != null && range.getStartOffset() <= offset && offset < range.getEndOffset()) {
        return value.findElementAt(offset - range.getStartOffset());
      }
    }
    return super.findElementAt(offset);
  }

  /** The reference at the offset: the first reference of the element there, or of the nearest parent that has one, whose range covers the offset. */
  @Override
  public @Nullable com.intellij.psi.PsiReference findReferenceAt(int offset) {
    for (PsiElement element = findElementAt(offset); element != null && element != this; element = element.getParent()) {
      TextRange range = element.getTextRange();
      if (range == null) continue;
      for (com.intellij.psi.PsiReference reference : element.getReferences()) {
        if (reference.getRangeInElement().shiftRight(range.getStartOffset()).containsOffset(offset)) return reference;
      }
    }
    return null;
  }

  /**
   * Replaces the range of the file's text with the text, in the file's document, and moves the elements read before: those after the
   * range by the change in length, the edited element and its parents at their end.
   */
  public synchronized void replaceText(@NotNull PsiElement edited, @NotNull TextRange range, @NotNull String text) {
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(getProject());
    Document document = documentManager.getDocument(this);
    if (document == null) throw new IncorrectOperationException("the file " + getName() + " has no document");
    document.replaceString(range.getStartOffset(), range.getEndOffset(), text);
    documentManager.commitDocument(document);
    Set<PsiElement> growing = new HashSet<>();
    for (PsiElement element = edited; element != null && element != this; element = element.getParent()) growing.add(element);
    int delta = text.length() - range.getLength();
    myReadValues.removeIf(reference -> reference.get() == null);
    for (WeakReference<YAMLValue> reference : myReadValues) {
      YAMLValue value = reference.get();
      if (value != null) move(value, range, delta, growing);
    }
  }

  private static void move(@NotNull PsiElement element, @NotNull TextRange range, int delta, @NotNull Set<PsiElement> growing) {
    TextRange elementRange = element.getTextRange();
    if (element instanceof YAMLPsiElementImpl && elementRange != null) {
      TextRange moved = growing.contains(element) ? new TextRange(elementRange.getStartOffset(), elementRange.getEndOffset() + delta)
                        : elementRange.getStartOffset() >= range.getEndOffset() ? elementRange.shiftRight(delta)
                        : elementRange;
      ((YAMLPsiElementImpl)element).setParentAndRange(element.getParent(), moved);
    }
    for (PsiElement child : element.getChildren()) move(child, range, delta, growing);
  }

  /** The outermost element of the class that starts at the offset, in the documents as read now. */
  public @Nullable PsiElement findElementAt(int offset, @NotNull Class<? extends PsiElement> elementClass) {
    for (YAMLDocument document : getDocuments()) {
      PsiElement found = findOutermostAt(document.getTopLevelValue(), offset, elementClass);
      if (found != null) return found;
    }
    return null;
  }

  private static @Nullable PsiElement findOutermostAt(@Nullable PsiElement element, int offset, @NotNull Class<? extends PsiElement> elementClass) {
    TextRange range = element == null ? null : element.getTextRange();
    if (range == null || offset < range.getStartOffset() || offset > range.getEndOffset()) return null;
    if (range.getStartOffset() == offset && elementClass.isInstance(element)) return element;
    for (PsiElement child : element.getChildren()) {
      PsiElement found = findOutermostAt(child, offset, elementClass);
      if (found != null) return found;
    }
    return null;
  }

  /** The value of the node, placed under the parent at the node's range of the text; an empty plain scalar is no value. */
  private static YAMLValue toValue(Node node, String text, PsiElement parent) {
    TextRange range = rangeOf(node, text);
    String nodeText = range.substring(text);
    YAMLValue value;
    if (node instanceof MappingNode) {
      List<YAMLKeyValue> keyValues = new ArrayList<>();
      value = new YAMLMapping(nodeText, keyValues);
      for (NodeTuple tuple : ((MappingNode)node).getValue()) {
        Node key = tuple.getKeyNode();
        TextRange keyRange = rangeOf(key, text);
        String keyText = key instanceof ScalarNode ? ((ScalarNode)key).getValue() : keyRange.substring(text);
        YAMLValue pairValue = toValue(tuple.getValueNode(), text, value);
        YAMLKeyValue keyValue = new YAMLKeyValue(keyText, pairValue);
        if (pairValue != null) pairValue.setParentAndRange(keyValue, pairValue.getTextRange());
        keyValue.setKeyRange(keyRange);
        keyValue.setParentAndRange(value, new TextRange(keyRange.getStartOffset(), pairValue == null ? endOfEmptyPair(keyRange, text) : pairValue.getTextRange().getEndOffset()));
        keyValues.add(keyValue);
      }
    }
    else if (node instanceof SequenceNode) {
      List<YAMLSequenceItem> items = new ArrayList<>();
      value = new YAMLSequence(nodeText, items);
      for (Node itemNode : ((SequenceNode)node).getValue()) {
        YAMLValue itemValue = toValue(itemNode, text, value);
        YAMLSequenceItem item = new YAMLSequenceItem(itemValue);
        TextRange itemRange = rangeOf(itemNode, text);
        int start = itemRange.getStartOffset();
        while (start > 0 && Character.isWhitespace(text.charAt(start - 1))) start--;
        int itemStart = start > 0 && text.charAt(start - 1) == '-' ? start - 1 : itemRange.getStartOffset();
        if (itemValue != null) itemValue.setParentAndRange(item, itemValue.getTextRange());
        item.setParentAndRange(value, new TextRange(itemStart, Math.max(itemStart + 1, itemRange.getEndOffset())));
        items.add(item);
      }
    }
    else if (node instanceof ScalarNode) {
      if (range.isEmpty()) return null;
      value = new YAMLScalarImpl(nodeText, ((ScalarNode)node).getValue());
    }
    else {
      value = new YAMLValue(nodeText);
    }
    value.setParentAndRange(parent, range);
    return value;
  }

  /** The end of a pair with no value: after the colon that follows its key. */
  private static int endOfEmptyPair(TextRange keyRange, String text) {
    int end = keyRange.getEndOffset();
    while (end < text.length() && text.charAt(end) == ' ') end++;
    return end < text.length() && text.charAt(end) == ':' ? end + 1 : keyRange.getEndOffset();
  }

  /** The node's range of the text, without the line breaks and indents that end a block collection. */
  private static TextRange rangeOf(Node node, String text) {
    int start = Math.min(text.length(), node.getStartMark().getIndex());
    int end = Math.min(text.length(), node.getEndMark().getIndex());
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    return new TextRange(start, end);
  }
}
