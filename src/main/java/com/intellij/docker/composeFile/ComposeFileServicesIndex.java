/*
 * Builds a file-based index that maps each YAML file to the names of its compose services, plus
 * one synthetic key meaning "this is a compose file". The indexer walks every YAML document in the
 * file and decides from the file name and the top-level keys whether to flag it.
 * isDockerComposeFile then checks only for the flag key, so the icon provider and other callers
 * get a quick answer without parsing the file again. Service names and the flag share one key
 * space.
 */
package com.intellij.docker.composeFile;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLFileBasedIndexUtil;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.YamlRecursivePsiElementVisitor;

public final class ComposeFileServicesIndex extends ScalarIndexExtension<String> {

  private static final ID<String, Void> INDEX_NAME = ID.create("docker.compose.services");
  /**
   * This constant is stored as an ordinary key next to the service names; callers test for its
   * presence.
   */
  private static final String SYNTHETIC_IS_COMPOSE_FILE_FLAG = "type: docker-compose:";

  @Override
  public int getVersion() {
    // Increase this whenever doIndex changes, so stored data built by the old logic is thrown away
    // and rebuilt.
    return 2;
  }

  @Override
  public @NotNull ID<String, Void> getName() {
    return INDEX_NAME;
  }

  @Override
  public @NotNull DataIndexer<String, Void, FileContent> getIndexer() {
    return ComposeFileServicesIndex::doIndex;
  }

  /**
   * Example: "app.yaml" with top-level keys version and services {web, db} yields {flag, web, db}.
   * The same file without version or name yields an empty map.
   */
  private static @NotNull Map<String, Void> doIndex(FileContent it) {
    Map<String, Void> result = new HashMap<>();
    // Each document in a multi-document file adds its keys to the same result map.
    it.getPsiFile().accept(new YamlRecursivePsiElementVisitor() {
      @Override
      public void visitDocument(@NotNull YAMLDocument document) {
        String fileName = document.getContainingFile().getName();
        Optional.ofNullable(document.getTopLevelValue())
          .map(ComposeFileServicesIndex::asYamlMapping)
          .ifPresent(topMapping -> {
            // A docker-compose file name is flagged without needing a services key, and any
            // service names it has are indexed too.
            if (ComposeFileUtil.isDockerComposeYamlFileName(fileName)) {
              result.put(SYNTHETIC_IS_COMPOSE_FILE_FLAG, null);
              YAMLKeyValue composeServicesRoot = topMapping.getKeyValueByKey("services");
              if (composeServicesRoot != null) visitTopMapping(composeServicesRoot);
            }
            else {
              YAMLKeyValue servicesRoot = topMapping.getKeyValueByKey("services");
              if (servicesRoot == null) return; // not a docker-compose file

              boolean hasComposeName = ComposeFileUtil.isComposeYamlFileName(fileName);
              boolean hasVersion = topMapping.getKeyValueByKey("version") != null;
              boolean hasName = topMapping.getKeyValueByKey("name") != null;

              if (hasComposeName || hasVersion || hasName) {
                result.put(SYNTHETIC_IS_COMPOSE_FILE_FLAG, null);
                visitTopMapping(servicesRoot);
              }
            }
          });
      }

      // Only a services value that is a mapping adds names; a scalar, a list or an empty value
      // adds nothing, and blank keys are skipped.
      private void visitTopMapping(@NotNull YAMLKeyValue servicesRoot) {
        Optional.ofNullable(servicesRoot.getValue())
          .map(ComposeFileServicesIndex::asYamlMapping)
          .map(YAMLMapping::getKeyValues)
          .orElse(Collections.emptyList())
          .stream()
          .map(YAMLKeyValue::getKeyText)
          .filter(name -> !StringUtil.isEmptyOrSpaces(name))
          .forEach(name -> result.put(name, null));
      }
    });
    return result;
  }

  private static @Nullable YAMLMapping asYamlMapping(@NotNull YAMLValue value) {
    // Gives null for any value that is not a mapping, which empties the enclosing Optional chain.
    return ObjectUtils.tryCast(value, YAMLMapping.class);
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull FileBasedIndex.InputFilter getInputFilter() {
    return YAMLFileBasedIndexUtil.YAML_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    // Must stay true because the indexer reads the parsed PSI and not just the file name.
    return true;
  }

  public static boolean isDockerComposeFile(@NotNull YAMLFile yamlFile) {
    // Taking the original file means a temporary copy, such as the one made for completion, looks
    // up the index entry of the file on disk. A file that exists only in memory has no virtual
    // file and counts as not a compose file.
    VirtualFile theOnlyFile = yamlFile.getOriginalFile().getVirtualFile();
    if (theOnlyFile == null) return false;

    Map<String, Void> topLevelServices = FileBasedIndex.getInstance()
      .getFileData(INDEX_NAME, theOnlyFile, yamlFile.getProject());
    return topLevelServices.containsKey(SYNTHETIC_IS_COMPOSE_FILE_FLAG);
  }
}
