/*
 * Finds the .go files in a scope that import a path or one of its subpaths. It works by walking
 * the scope's roots and reading each file's text, not through a stored index. Files are collected
 * by collectGoFiles, their imports are read by ImportReader, and each matching file goes to the
 * processor once. ImportReader is a small tokenizer: next() yields tokens, and read() walks the
 * package clause and the import declarations that follow it.
 */
package com.selradex.index;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The import paths of the .go files in a scope, read from their import declarations.
 */
public class GoImportIndex {
  /**
   * Calls the processor for each .go file in the scope that imports the prefix or a path under
   * `prefix/`; false as soon as the processor returns false.
   */
  public static boolean processFilesContainingImportPrefix(@NotNull GlobalSearchScope scope, @NotNull String prefix,
                                                           @NotNull Processor<VirtualFile> processor) {
    // The set drops files reached through overlapping roots and keeps discovery order.
    Set<VirtualFile> files = new LinkedHashSet<>();
    for (VirtualFile root : scope.getRoots()) {
      collectGoFiles(root, scope, files);
    }
    for (VirtualFile file : files) {
      for (String importPath : readImports(file)) {
        // The "/" keeps prefix "a/b" from matching "a/bc", while "a/b/c" matches.
        if (importPath.equals(prefix) || importPath.startsWith(prefix + "/")) {
          if (!processor.process(file)) return false;
          // One match suffices, so a file importing several matching paths is reported once.
          break;
        }
      }
    }
    return true;
  }

  private static void collectGoFiles(@NotNull VirtualFile file, @NotNull GlobalSearchScope scope, @NotNull Set<VirtualFile> result) {
    if (file.isDirectory()) {
      // Directories whose names start with a dot are not descended into.
      if (file.getName().startsWith(".")) return;
      for (VirtualFile child : file.getChildren()) {
        collectGoFiles(child, scope, result);
      }
    }
    else if ("go".equals(file.getExtension()) && scope.contains(file)) {
      // Only files are tested against the scope; directories are always walked, so in-scope files
      // below an out-of-scope directory are still found.
      result.add(file);
    }
  }

  @NotNull
  private static List<String> readImports(@NotNull VirtualFile file) {
    try {
      return new ImportReader(new String(file.contentsToByteArray(), StandardCharsets.UTF_8)).read();
    }
    catch (IOException e) {
      // A file that cannot be read counts as importing nothing.
      return new ArrayList<>();
    }
  }

  /**
   * Reads `package p` and the import declarations after it, e.g. `import "a"`, `import x "b"` and
   * `import ( _ "c"; . "d" )`, skipping comments.
   */
  private static class ImportReader {
    @NotNull private final String myText;
    private int myOffset;
    private boolean myString;

    ImportReader(@NotNull String text) {
      myText = text;
    }

    @NotNull
    List<String> read() {
      List<String> result = new ArrayList<>();
      // The text must begin with `package` and a name, else no imports are read.
      if (!"package".equals(next()) || next() == null) return result;
      String token = next();
      while (token != null && token.equals(";")) {
        token = next();
      }
      while ("import".equals(token)) {
        token = next();
        if ("(".equals(token)) {
          // Inside a group every string token is a path; aliases, dots, underscores and semicolons
          // are non-string tokens and are passed over until ")" or the end of text.
          for (token = next(); token != null && !token.equals(")"); token = next()) {
            if (myString) {
              result.add(token);
            }
          }
        }
        else {
          // A non-string token before the path is an alias, `_` or `.`, so one more token is read;
          // e.g. `import x "b"` gives b.
          if (token != null && !myString) {
            token = next();
          }
          if (token != null && myString) {
            result.add(token);
          }
        }
        // Reads past the path or ")" and any semicolons; the outer loop continues only if the next
        // token is `import`.
        do {
          token = next();
        }
        while (";".equals(token));
      }
      return result;
    }

    /**
     * The next token: an identifier, a punctuation character, or the value of a string literal
     * (then myString is set); null at the end.
     */
    @Nullable
    private String next() {
      myString = false;
      while (myOffset < myText.length()) {
        char c = myText.charAt(myOffset);
        if (Character.isWhitespace(c)) {
          myOffset++;
        }
        else if (myText.startsWith("//", myOffset)) {
          int end = myText.indexOf('\n', myOffset);
          myOffset = end < 0 ? myText.length() : end + 1;
        }
        else if (myText.startsWith("/*", myOffset)) {
          int end = myText.indexOf("*/", myOffset + 2);
          myOffset = end < 0 ? myText.length() : end + 2;
        }
        else if (c == '"' || c == '`') {
          StringBuilder value = new StringBuilder();
          myOffset++;
          while (myOffset < myText.length() && myText.charAt(myOffset) != c && myText.charAt(myOffset) != '\n') {
            // In an interpreted string a backslash is dropped and the next character kept as is,
            // e.g. \" yields a quote.
            if (c == '"' && myText.charAt(myOffset) == '\\' && myOffset + 1 < myText.length()) {
              myOffset++;
            }
            value.append(myText.charAt(myOffset++));
          }
          myOffset++;
          myString = true;
          return value.toString();
        }
        else if (Character.isLetterOrDigit(c) || c == '_') {
          int start = myOffset;
          while (myOffset < myText.length() && (Character.isLetterOrDigit(myText.charAt(myOffset)) || myText.charAt(myOffset) == '_')) {
            myOffset++;
          }
          return myText.substring(start, myOffset);
        }
        else {
          myOffset++;
          return String.valueOf(c);
        }
      }
      return null;
    }
  }
}
