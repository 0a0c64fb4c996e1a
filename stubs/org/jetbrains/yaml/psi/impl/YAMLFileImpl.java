// Stand-in for the YAML plug-in's YAMLFileImpl: reads the documents from the file's text with SnakeYAML into a tree of elements
// that know their parents and ranges (read again when the text changes); text that stops parsing ends the list at the documents
// read so far.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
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
import java.util.ArrayList;
import java.util.List;

public class YAMLFileImpl extends PsiFileBase implements YAMLFile {
  private String myDocumentsText;
  private List<YAMLDocument> myDocuments;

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
        documents.add(new YAMLDocument(node == null ? null : toValue(node, text, this)));
      }
    }
    catch (YAMLException ignored) {
    }
    myDocumentsText = text;
    myDocuments = documents;
    return documents;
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
        keyValue.setParentAndRange(value, new TextRange(keyRange.getStartOffset(), pairValue == null ? keyRange.getEndOffset() : pairValue.getTextRange().getEndOffset()));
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

  /** The node's range of the text, without the line breaks and indents that end a block collection. */
  private static TextRange rangeOf(Node node, String text) {
    int start = Math.min(text.length(), node.getStartMark().getIndex());
    int end = Math.min(text.length(), node.getEndMark().getIndex());
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    return new TextRange(start, end);
  }
}
