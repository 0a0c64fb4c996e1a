// Stand-in for the YAML plug-in's YAMLFileImpl: reads the documents from the file's text with SnakeYAML; text that stops
// parsing ends the list at the documents read so far.
package org.jetbrains.yaml.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;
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
  public YAMLFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, YAMLLanguage.INSTANCE);
  }

  @Override
  public @NotNull FileType getFileType() {
    return YAMLFileType.YML;
  }

  @Override
  public @NotNull List<YAMLDocument> getDocuments() {
    String text = getText();
    List<YAMLDocument> documents = new ArrayList<>();
    try {
      for (Node node : new Yaml(new LoaderOptions()).composeAll(new StringReader(text))) {
        documents.add(new YAMLDocument(node == null ? null : toValue(node, text)));
      }
    }
    catch (YAMLException ignored) {
    }
    return documents;
  }

  private static YAMLValue toValue(Node node, String text) {
    String nodeText = text.substring(node.getStartMark().getIndex(), Math.min(text.length(), node.getEndMark().getIndex()));
    if (node instanceof MappingNode) {
      List<YAMLKeyValue> keyValues = new ArrayList<>();
      for (NodeTuple tuple : ((MappingNode)node).getValue()) {
        Node key = tuple.getKeyNode();
        String keyText = key instanceof ScalarNode ? ((ScalarNode)key).getValue() : toValue(key, text).getText();
        keyValues.add(new YAMLKeyValue(keyText, toValue(tuple.getValueNode(), text)));
      }
      return new YAMLMapping(nodeText, keyValues);
    }
    if (node instanceof SequenceNode) {
      List<YAMLSequenceItem> items = new ArrayList<>();
      for (Node item : ((SequenceNode)node).getValue()) items.add(new YAMLSequenceItem(toValue(item, text)));
      return new YAMLSequence(nodeText, items);
    }
    return new YAMLValue(node instanceof ScalarNode ? ((ScalarNode)node).getValue() : nodeText);
  }
}
