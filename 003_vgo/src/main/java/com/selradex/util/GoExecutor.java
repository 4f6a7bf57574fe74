/*
 * Builds and runs an external process, by default the SDK's go binary, and tells a consumer
 * whether the process exited with code 0. Callers configure an instance through the chained with*
 * methods, which only store settings, and then call executeWithProgress, which hands the run to a
 * pooled thread. There, execute builds the command line from the module's SDK and the registered
 * extensions. It attaches the history listener, the caller's listeners and, optionally, a
 * status-line listener, then polls the process until it ends or a cancellable run's indicator is
 * cancelled. The flags set by showNotifications decide which failure and success notifications
 * appear.
 */
package com.selradex.util;

import com.selradex.execution.extension.GoExecutorExtension;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.tools.GoToolsUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the go tool (or another executable given) with the SDK's GOROOT and the environment of every
 * GoExecutorExtension, on a pooled thread, and reports the outcome to a consumer.
 */
public class GoExecutor {
  @NotNull private final Project myProject;
  @Nullable private final Module myModule;
  /**
   * Arguments accumulate in call order across withParameters calls, and nothing here clears them,
   * so reusing an instance appends further arguments.
   */
  @NotNull private final List<String> myParameters = new ArrayList<>();
  /**
   * Added to every handler that execute creates, after the history listener.
   */
  @NotNull private final List<ProcessListener> myProcessListeners = new ArrayList<>();
  @Nullable private String myPresentableName;
  @Nullable private String myExePath;
  @Nullable private String myWorkDirectory;
  private boolean myShowNotificationsOnSuccess;
  private boolean myShowNotificationsOnError;
  private boolean myPrintingOutputAsStatus;

  private GoExecutor(@NotNull Project project, @Nullable Module module) {
    myProject = project;
    myModule = module;
  }

  @NotNull
  public static GoExecutor in(@NotNull Project project, @Nullable Module module) {
    return new GoExecutor(project, module);
  }

  @NotNull
  public GoExecutor withPresentableName(@Nullable String presentableName) {
    myPresentableName = presentableName;
    return this;
  }

  /**
   * A null path runs the go binary of the SDK.
   */
  @NotNull
  public GoExecutor withExePath(@Nullable String exePath) {
    myExePath = exePath;
    return this;
  }

  @NotNull
  public GoExecutor withParameters(String @NotNull ... parameters) {
    // Appends rather than replaces: withParameters("mod") followed by withParameters("tidy") runs
    // "mod tidy".
    myParameters.addAll(Arrays.asList(parameters));
    return this;
  }

  @NotNull
  public GoExecutor withWorkDirectory(@Nullable String workDirectory) {
    myWorkDirectory = workDirectory;
    return this;
  }

  @NotNull
  public GoExecutor withProcessListener(@NotNull ProcessListener listener) {
    myProcessListeners.add(listener);
    return this;
  }

  /**
   * Processes of this host never run under a pseudo-terminal, so there is nothing to turn off.
   */
  @NotNull
  public GoExecutor disablePty() {
    return this;
  }

  @NotNull
  public GoExecutor showNotifications(boolean onSuccess, boolean onError) {
    myShowNotificationsOnSuccess = onSuccess;
    myShowNotificationsOnError = onError;
    return this;
  }

  /**
   * Each output line becomes the secondary text of the run's progress indicator.
   */
  @NotNull
  public GoExecutor withPrintingOutputAsStatus() {
    myPrintingOutputAsStatus = true;
    return this;
  }

  public void executeWithProgress(boolean modal, boolean cancellable, @NotNull Consumer<Boolean> onFinish) {
    // Passes nulls, so the full overload creates its own history listener and a fresh
    // ProgressIndicatorBase.
    executeWithProgress(modal, cancellable, null, null, null, onFinish);
  }

  /**
   * Runs on a pooled thread, whether modal or not: this host shows no progress dialogs. A cancelled
   * indicator stops a cancellable run's process. The consumer gets whether the exit code was 0.
   */
  public void executeWithProgress(boolean modal, boolean cancellable, @Nullable GoHistoryProcessListener historyProcessListener,
                                  @Nullable String executionKey, @Nullable ProgressIndicator indicator,
                                  @NotNull Consumer<Boolean> onFinish) {
    // A history listener is needed even when the caller passes none, because execute reads its
    // collected output for the error notification.
    GoHistoryProcessListener history = historyProcessListener != null ? historyProcessListener : new GoHistoryProcessListener();
    ProgressIndicator progress = indicator != null ? indicator : new ProgressIndicatorBase();
    // The consumer is called on the pooled thread, not the event dispatch thread, so callers that
    // touch UI must switch threads themselves.
    ApplicationManager.getApplication().executeOnPooledThread(() -> onFinish.accept(execute(cancellable, history, progress)));
  }

  private boolean execute(boolean cancellable, @NotNull GoHistoryProcessListener history, @NotNull ProgressIndicator indicator) {
    String title = getPresentableName();
    indicator.setText(title);
    boolean success;
    try {
      // Both createCommandLine and starting the process can throw ExecutionException, which the
      // catch below reports as a failed run.
      ProcessHandler handler = new KillableColoredProcessHandler(createCommandLine(), false);
      // Listeners are attached before startNotify so that no early output escapes them.
      handler.addProcessListener(history);
      myProcessListeners.forEach(handler::addProcessListener);
      if (myPrintingOutputAsStatus) {
        handler.addProcessListener(new ProcessAdapter() {
          @Override
          public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
            if (outputType != ProcessOutputTypes.SYSTEM && !event.getText().isBlank()) {
              indicator.setText2(event.getText().trim());
            }
          }
        });
      }
      // Output events start flowing only from here on.
      handler.startNotify();
      // Polls every 100 ms, so a cancellation is noticed within about that time; a non-cancellable
      // run simply loops until the process ends.
      while (!handler.waitFor(100)) {
        if (cancellable && indicator.isCanceled()) {
          handler.destroyProcess();
          // Waits for the killed process to finish so that its exit code can be read below like
          // any other.
          handler.waitFor();
          break;
        }
      }
      Integer exitCode = handler.getExitCode();
      // A null exit code counts as failure, as does any non-zero code.
      success = exitCode != null && exitCode == 0;
      // By default hasErrorsToOutput is just !success, so the notification, holding all collected
      // stdout and stderr, appears only on failure; another history listener may override that
      // rule.
      if (myShowNotificationsOnError && history.hasErrorsToOutput(success)) {
        notify(title + " failed", history.getOutput().trim(), NotificationType.ERROR);
      }
    }
    catch (ExecutionException e) {
      success = false;
      if (myShowNotificationsOnError) {
        // A null exception message becomes empty notification content.
        notify(title + " failed", StringUtil.notNullize(e.getMessage()), NotificationType.ERROR);
      }
    }
    // Reached both after a normal run and after the catch, where success is false.
    if (success && myShowNotificationsOnSuccess) {
      notify(title + " finished", "", NotificationType.INFORMATION);
    }
    return success;
  }

  @NotNull
  private GeneralCommandLine createCommandLine() throws ExecutionException {
    GoSdk sdk = GoSdkService.getInstance(myProject).getSdk(myModule);
    // An explicit path wins; the SDK's go binary is looked up only when none was given.
    String exePath = myExePath != null ? myExePath : GoSdkUtil.getGoExecutablePath(sdk.getHomePath());
    // Only reached when no path was given and the SDK home yields no go binary; throwing lets
    // execute report it like a failed start.
    if (exePath == null) {
      throw new ExecutionException("No Go SDK is configured, so the go tool cannot be found");
    }
    Map<String, String> environment = new HashMap<>();
    // GOROOT is set only for a valid SDK; otherwise this map adds no GOROOT.
    if (sdk.isValid()) {
      environment.put("GOROOT", sdk.getHomePath());
    }
    // Extensions fill the same map in list order, so a later one can overwrite GOROOT or a value
    // set by an earlier one.
    for (GoExecutorExtension extension : GoExecutorExtension.EP_NAME.getExtensionList()) {
      extension.fillEnvironment(myProject, myModule, environment);
    }
    return new GeneralCommandLine(exePath)
      .withParameters(myParameters)
      .withWorkDirectory(myWorkDirectory)
      .withEnvironment(environment);
  }

  @NotNull
  private String getPresentableName() {
    // With parameters mod and tidy and no name, this gives "go mod tidy", even when withExePath
    // points at another executable.
    return myPresentableName != null ? myPresentableName : "go " + StringUtil.join(myParameters, " ");
  }

  private void notify(@NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    // The run finishes on a pooled thread, possibly after the project was closed, so notifications
    // are skipped for a disposed project.
    if (!myProject.isDisposed()) {
      GoToolsUtil.NOTIFICATIONS_GROUP.createNotification(title, content, type, null).notify(myProject);
    }
  }
}
