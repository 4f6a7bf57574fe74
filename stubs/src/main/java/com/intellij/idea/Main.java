// Stand-in for the IntelliJ Platform class Main: the launcher that opens a directory as a project and runs commands from standard input.
package com.intellij.idea;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.PendingWork;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.troubleshooting.TroubleInfoCollector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Main {
  private static final long IDLE_TIMEOUT_MS = 300_000;
  private static int ourPrintedNotifications;

  private Main() {
  }

  public static void main(String[] args) throws Exception {
    // Takes exactly one argument, the project directory, and exits with status 2 on any other
    // count, whereas the platform's Main starts the IDE with any number of arguments, such as
    // several files or projects to open.
    if (args.length != 1) {
      System.err.println("Usage: Main <projectDir>");
      System.exit(2);
    }
    Project project = openProject(args[0]);
    printLines(newNotificationLines());
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    String line;
    // Reads commands from standard input, one per line, until the input ends or a quit line comes,
    // and prints the output of each one, whereas the platform's Main reads no commands from
    // standard input.
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty()) continue;
      if (line.equals("quit")) break;
      try {
        printLines(runCommand(project, line));
      }
      catch (RuntimeException e) {
        System.out.println("error: " + e);
        e.printStackTrace();
      }
      System.out.flush();
    }
    quit(project);
    System.exit(0);
  }

  @NotNull
  public static Project openProject(@NotNull String dirPath) {
    Project project = ProjectManager.getInstance().loadAndOpenProject(dirPath);
    waitForIdle();
    return project;
  }

  public static void waitForIdle() {
    if (!PendingWork.waitForIdle(IDLE_TIMEOUT_MS)) System.err.println("Queued work did not finish in time");
  }

  @NotNull
  public static List<String> runCommand(@NotNull Project project, @NotNull String command) {
    String[] parts = command.split("\\s+", 3);
    List<String> output = new ArrayList<>();
    switch (parts[0]) {
      case "action":
        if (parts.length < 3) throw new IllegalArgumentException("Usage: action <actionId> <file>");
        if (!performAction(project, parts[1], parts[2])) output.add("action " + parts[1] + " is disabled");
        break;
      case "click":
        if (parts.length < 3) throw new IllegalArgumentException("Usage: click <notification number> <action text>");
        clickNotification(project, Integer.parseInt(parts[1]), parts[2]);
        break;
      case "info":
        output.add(collectInfo(project));
        return output;
      default:
        throw new IllegalArgumentException("Unknown command: " + parts[0]);
    }
    waitForIdle();
    output.addAll(newNotificationLines());
    return output;
  }

  public static boolean performAction(@NotNull Project project, @NotNull String actionId, @NotNull String filePath) {
    AnAction action = ActionManager.getInstance().getAction(actionId);
    if (action == null) throw new IllegalArgumentException("No action " + actionId);
    String basePath = project.getBasePath();
    String path = basePath != null ? Paths.get(basePath).resolve(filePath).normalize().toString() : filePath;
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    if (file == null) throw new IllegalArgumentException("No file " + path);
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), project);
    data.put(CommonDataKeys.VIRTUAL_FILE.getName(), file);
    return perform(action, data::get);
  }

  public static void clickNotification(@NotNull Project project, int number, @NotNull String actionText) {
    List<Notification> shown = NotificationsManager.getNotificationsManager().getShownNotifications();
    if (number < 1 || number > shown.size()) throw new IllegalArgumentException("No notification " + number);
    Notification notification = shown.get(number - 1);
    for (AnAction action : notification.getActions()) {
      if (actionText.equals(action.getTemplateText())) {
        Map<String, Object> data = new HashMap<>();
        data.put(CommonDataKeys.PROJECT.getName(), project);
        data.put(Notification.KEY.getName(), notification);
        perform(action, data::get);
        return;
      }
    }
    throw new IllegalArgumentException("Notification " + number + " has no action '" + actionText + "'");
  }

  private static boolean perform(@NotNull AnAction action, @NotNull DataContext dataContext) {
    boolean[] performed = {false};
    ApplicationManager.getApplication().invokeAndWait(() -> {
      AnActionEvent event = new AnActionEvent(dataContext, action.getTemplatePresentation().clone());
      action.update(event);
      if (event.getPresentation().isEnabled()) {
        action.actionPerformed(event);
        performed[0] = true;
      }
    });
    return performed[0];
  }

  @NotNull
  public static String collectInfo(@NotNull Project project) {
    StringBuilder result = new StringBuilder();
    for (TroubleInfoCollector collector : ApplicationManager.getApplication().getContainer()
      .<TroubleInfoCollector>getExtensions("com.intellij.troubleInfoCollector")) {
      result.append(collector).append('\n').append(collector.collectInfo(project)).append('\n');
    }
    return result.toString();
  }

  @NotNull
  public static synchronized List<String> newNotificationLines() {
    List<Notification> shown = NotificationsManager.getNotificationsManager().getShownNotifications();
    List<String> lines = new ArrayList<>();
    for (int i = Math.min(ourPrintedNotifications, shown.size()); i < shown.size(); i++) {
      lines.add(format(i + 1, shown.get(i)));
    }
    ourPrintedNotifications = shown.size();
    return lines;
  }

  @NotNull
  public static String format(int number, @NotNull Notification notification) {
    String actions = notification.getActions().stream().map(AnAction::getTemplateText).collect(Collectors.joining(", "));
    return "[" + number + "] " + notification.getType() + " " + notification.getTitle() + ": " + notification.getContent() +
           " | actions: " + actions;
  }

  public static void quit(@Nullable Project project) {
    if (project != null) ProjectManager.getInstance().closeProject(project);
    waitForIdle();
    ApplicationManager.closeApplication();
    ourPrintedNotifications = 0;
  }

  private static void printLines(@NotNull List<String> lines) {
    lines.forEach(System.out::println);
    System.out.flush();
  }
}
