// Stand-in for the IntelliJ Platform class PsiManager: the PSI of a project's files and directories, and PSI change listeners.
package com.intellij.psi;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiManager {
  private static final Key<PsiManager> KEY = Key.create("PsiManager");
  private static final List<PsiManager> ourManagers = new CopyOnWriteArrayList<>();
  private final Project myProject;
  private final Map<VirtualFile, PsiFile> myFiles = new ConcurrentHashMap<>();
  private final Map<VirtualFile, PsiDirectory> myDirectories = new ConcurrentHashMap<>();
  private final List<PsiTreeChangeListener> myListeners = new CopyOnWriteArrayList<>();

  private PsiManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static PsiManager getInstance(@NotNull Project project) {
    synchronized (KEY) {
      PsiManager manager = project.getUserData(KEY);
      if (manager == null) {
        PsiManager created = new PsiManager(project);
        project.putUserData(KEY, created);
        ourManagers.add(created);
        Disposer.register(project, () -> ourManagers.remove(created));
        manager = created;
      }
      return manager;
    }
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Nullable
  public PsiFile findFile(@NotNull VirtualFile file) {
    if (!file.isValid() || file.isDirectory()) return null;
    return myFiles.computeIfAbsent(file, f -> {
      FileViewProvider viewProvider = new FileViewProvider(this, f);
      FileType fileType = f.getFileType();
      ParserDefinition parserDefinition =
        fileType instanceof LanguageFileType ? LanguageParserDefinitions.forLanguage(((LanguageFileType)fileType).getLanguage()) : null;
      // Any file without a parser, binary ones too, gets plain text PSI here; IntelliJ gives a
      // binary file a PsiBinaryFile instead.
      return parserDefinition != null ? parserDefinition.createFile(viewProvider) : new PsiPlainTextFileImpl(viewProvider);
    });
  }

  @Nullable
  public PsiDirectory findDirectory(@NotNull VirtualFile file) {
    if (!file.isValid() || !file.isDirectory()) return null;
    return myDirectories.computeIfAbsent(file, f -> new PsiDirectoryImpl(this, f));
  }

  public void addPsiTreeChangeListener(@NotNull PsiTreeChangeListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void dropPsiCaches() {
    myFiles.clear();
    myDirectories.clear();
  }

  /**
   * Host side: the text of a document changed, so each project's PSI of its file gets a new tree and the PSI
   * listeners are told.
   */
  public static void documentChanged(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file == null) return;
    for (PsiManager manager : ourManagers) {
      if (manager.myListeners.isEmpty() && !manager.myFiles.containsKey(file)) continue;
      PsiFile psiFile = manager.findFile(file);
      if (psiFile == null) continue;
      // Each text change is reported as one childReplaced event whose parent is the whole file,
      // unlike IntelliJ, whose events name the changed elements and come after before-change
      // calls.
      PsiTreeChangeEvent event = new PsiTreeChangeEvent(psiFile, psiFile);
      for (PsiTreeChangeListener listener : manager.myListeners) {
        listener.childReplaced(event);
      }
    }
  }
}
