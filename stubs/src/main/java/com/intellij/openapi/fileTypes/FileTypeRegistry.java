// Stand-in for the IntelliJ Platform class FileTypeRegistry: file types by file name, from the fileType registrations of plugin.xml.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import org.w3c.dom.Element;

public class FileTypeRegistry {
  private static volatile FileTypeRegistry ourInstance;
  private final Map<String, FileType> myByFileName = new HashMap<>();
  private final Map<String, FileType> myByExtension = new HashMap<>();

  protected FileTypeRegistry() {
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.fileType")) {
      FileType fileType = load(element);
      for (String name : element.getAttribute("fileNames").split(";")) {
        if (!name.isEmpty()) myByFileName.put(name, fileType);
      }
      for (String extension : element.getAttribute("extensions").split(";")) {
        if (!extension.isEmpty()) myByExtension.put(extension, fileType);
      }
    }
  }

  @NotNull
  private static FileType load(@NotNull Element element) {
    try {
      Class<?> aClass = Class.forName(element.getAttribute("implementationClass"), true, FileTypeRegistry.class.getClassLoader());
      String fieldName = element.getAttribute("fieldName");
      if (fieldName.isEmpty()) return PluginManagerCore.newInstance(aClass.getName(), null);
      Field field = aClass.getDeclaredField(fieldName);
      field.setAccessible(true);
      return (FileType)field.get(null);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @NotNull
  public static FileTypeRegistry getInstance() {
    if (ourInstance == null) {
      synchronized (FileTypeRegistry.class) {
        if (ourInstance == null) ourInstance = new FileTypeManager();
      }
    }
    return ourInstance;
  }

  @NotNull
  public FileType getFileTypeByFileName(@NotNull String fileName) {
    FileType byName = myByFileName.get(fileName);
    if (byName != null) return byName;
    int dot = fileName.lastIndexOf('.');
    FileType byExtension = dot < 0 ? null : myByExtension.get(fileName.substring(dot + 1));
    // A name no registration claims gets the plain text type here, unlike the IntelliJ Platform,
    // which gives UnknownFileType.
    return byExtension != null ? byExtension : PlainTextFileType.INSTANCE;
  }

  public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) {
    return file.getFileType() == type;
  }
}
