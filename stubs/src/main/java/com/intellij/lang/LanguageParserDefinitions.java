// Stand-in for the IntelliJ Platform class LanguageParserDefinitions: the parser definition registered in plugin.xml for a language.
package com.intellij.lang;

import com.intellij.ide.plugins.PluginManagerCore;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.w3c.dom.Element;

public final class LanguageParserDefinitions {
  private static final Map<String, Optional<ParserDefinition>> ourDefinitions = new ConcurrentHashMap<>();

  private LanguageParserDefinitions() {
  }

  @Nullable
  public static ParserDefinition forLanguage(@NotNull Language language) {
    // Matches only the exact language ID, without the platform's fallback to a base language, and
    // caches even a miss.
    return ourDefinitions.computeIfAbsent(language.getID(), id -> {
      for (Element element : PluginManagerCore.getExtensionElements("com.intellij.lang.parserDefinition")) {
        if (id.equals(element.getAttribute("language"))) {
          return Optional.of(PluginManagerCore.newInstance(element.getAttribute("implementationClass"), null));
        }
      }
      return Optional.empty();
    }).orElse(null);
  }
}
