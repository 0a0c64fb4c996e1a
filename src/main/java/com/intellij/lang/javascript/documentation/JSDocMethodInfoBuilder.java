package com.intellij.lang.javascript.documentation;

import com.intellij.util.SmartList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What the doc comment of a function says: its description, its parameters by name (in the order documented), what it
 * returns, throws and fires.
 */
public class JSDocMethodInfoBuilder extends JSDocSymbolInfoBuilder {
  final @NotNull Map<String, JSDocParameterInfoBuilder> parameterInfoMap = new LinkedHashMap<>();
  final @NotNull JSDocBuilderSimpleInfo returnInfo = new JSDocBuilderSimpleInfo();
  final @NotNull List<JSDocBuilderSimpleInfo> throwsInfos = new SmartList<>();
  final @NotNull List<JSDocBuilderSimpleInfo> firesInfos = new SmartList<>();
}
