package com.selradex.sdk;

import com.selradex.project.GoModuleSettings;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.text.StringUtil;

import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's Go SDK: one set with setSdk, else the one found from GOROOT in the environment,
 * else from `go env GOROOT` of the go on PATH. A change of the SDK bumps the modification count.
 */
@Service
public final class GoSdkService implements ModificationTracker {
  @NotNull private final AtomicLong myModificationCount = new AtomicLong();
  @Nullable private volatile GoSdk mySdk;

  @NotNull
  public static GoSdkService getInstance(@NotNull Project project) {
    return project.getService(GoSdkService.class);
  }

  @NotNull
  public GoSdk getSdk(@Nullable Module module) {
    GoSdk sdk = mySdk;
    if (sdk == null) {
      sdk = findSdk();
      mySdk = sdk;
    }
    return sdk;
  }

  public void setSdk(@NotNull GoSdk sdk) {
    mySdk = sdk;
    myModificationCount.incrementAndGet();
  }

  public boolean isGoModule(@Nullable Module module) {
    return module != null && !module.isDisposed() && GoModuleSettings.isGoSupportEnabled(module);
  }

  @Override
  public long getModificationCount() {
    return myModificationCount.get();
  }

  @NotNull
  private static GoSdk findSdk() {
    String homePath = StringUtil.nullize(System.getenv("GOROOT"));
    if (homePath == null) {
      homePath = StringUtil.nullize(GoSdkUtil.runGo("go", null, "env", "GOROOT"));
    }
    return homePath != null ? GoSdk.fromHomePath(homePath) : GoSdk.NULL;
  }
}
