// Stand-in for the IntelliJ Platform class CachedValuesManager: values cached in a holder until one of their dependencies changes.
package com.intellij.psi.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();
  private static final Map<Class<?>, Key<CachedEntry>> ourKeys = new ConcurrentHashMap<>();

  @NotNull
  public static CachedValuesManager getManager(@NotNull Project project) {
    // The project is ignored and every project shares one manager in this stub, unlike the
    // IntelliJ Platform, where each project has its own.
    return INSTANCE;
  }

  public static <T> T getCachedValue(@NotNull PsiElement element, @NotNull CachedValueProvider<T> provider) {
    return INSTANCE.getCachedValue((UserDataHolder)element, provider);
  }

  @SuppressWarnings("unchecked")
  public <T> T getCachedValue(@NotNull UserDataHolder holder, @NotNull CachedValueProvider<T> provider) {
    Key<CachedEntry> key = ourKeys.computeIfAbsent(provider.getClass(), c -> Key.create("CachedValue " + c.getName()));
    CachedEntry entry = holder.getUserData(key);
    if (entry != null && entry.isUpToDate()) return (T)entry.myValue;
    CachedValueProvider.Result<T> result = provider.compute();
    if (result == null) return null;
    holder.putUserData(key, new CachedEntry(result.getValue(), result.getDependencyItems()));
    return result.getValue();
  }

  private static final class CachedEntry {
    private final Object myValue;
    private final List<Object> myDependencies = new ArrayList<>();
    private final List<Long> myStamps = new ArrayList<>();

    private CachedEntry(@Nullable Object value, @NotNull Collection<?> dependencies) {
      myValue = value;
      addDependencies(dependencies);
    }

    private void addDependencies(@NotNull Collection<?> dependencies) {
      for (Object dependency : dependencies) {
        if (dependency instanceof Collection) {
          addDependencies((Collection<?>)dependency);
        }
        else if (dependency instanceof Object[]) {
          addDependencies(List.of((Object[])dependency));
        }
        else if (dependency != null) {
          myDependencies.add(dependency);
          myStamps.add(stamp(dependency));
        }
      }
    }

    private boolean isUpToDate() {
      for (int i = 0; i < myDependencies.size(); i++) {
        if (stamp(myDependencies.get(i)) != myStamps.get(i)) return false;
      }
      return true;
    }

    private static long stamp(@NotNull Object dependency) {
      if (dependency instanceof ModificationTracker) return ((ModificationTracker)dependency).getModificationCount();
      if (dependency instanceof PsiElement) {
        PsiElement element = (PsiElement)dependency;
        if (!element.isValid()) return -1;
        PsiFile file = element.getContainingFile();
        return file == null ? 0 : file.getModificationStamp();
      }
      if (dependency instanceof VirtualFile) {
        VirtualFile file = (VirtualFile)dependency;
        return file.isValid() ? file.getModificationStamp() : -1;
      }
      if (dependency instanceof Document) return ((Document)dependency).getModificationStamp();
      return 0;
    }
  }
}
