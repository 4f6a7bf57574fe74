/*
 * Tests the Go modules settings: the project settings page resetting, reporting changes and
 * applying them; project and application settings kept across a restart, with legacy proxy values
 * migrated; and the notifications that warn when go.mod is absent or offer integration once one is
 * detected. Notification actions are clicked by their text, and a test dialog handler answers
 * dialogs.
 */
package com.selradex.vgo;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.ui.GoExecutablePathField;
import com.selradex.vgo.configuration.VgoEnvironmentVariablesField;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.configuration.VgoSettings;
import com.intellij.idea.Main;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.ui.components.JBCheckBox;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JCheckBox;

import org.junit.Test;

import static org.junit.Assert.*;

public class SettingsTest extends VgoTestCase {
  @Test
  public void settingsPageResetsReportsChangesAndApplies() throws Exception {
    writeApp(true);
    open();
    File sdk = myTemp.newFolder("go1.13");
    Files.writeString(new File(sdk, "VERSION").toPath(), "go1.13");
    GoSdkService.getInstance(myProject).setSdk(GoSdk.fromHomePath(sdk.getPath()));
    // The first project configurable is taken as the Go modules page.
    Configurable configurable = ExtensionPointName.<Configurable>create("com.intellij.projectConfigurable").getExtensionList(myProject).get(0);
    List<Component> components = new ArrayList<>();
    // The page is created and reset on the event dispatch thread, and its components are gathered
    // into one flat list to be found by type.
    edt(() -> {
      collect(configurable.createComponent(), components);
      configurable.reset();
    });
    // Integration is the first plain JCheckBox; the filter skips JBCheckBox, which is the
    // vendoring box.
    JCheckBox integration = (JCheckBox)components.stream().filter(c -> c instanceof JCheckBox && !(c instanceof JBCheckBox)).findFirst().get();
    JBCheckBox vendoring = find(components, JBCheckBox.class);
    GoExecutablePathField path = find(components, GoExecutablePathField.class);
    VgoEnvironmentVariablesField environment = find(components, VgoEnvironmentVariablesField.class);
    assertTrue(integration.isSelected());
    // reset fills the fields from the stored settings, here GOPROXY set to off.
    assertEquals(Map.of("GOPROXY", "off"), environment.getEnvs());
    assertTrue(vendoring.isEnabled());
    // Right after reset the page reports no changes.
    assertFalse(configurable.isModified());

    // An array, so the listener lambda can count the messages published on the integration topic.
    int[] published = {0};
    myProject.getMessageBus().connect(myProject).subscribe(VgoProjectSettings.VGO_INTEGRATION_TOPIC, () -> published[0]++);
    edt(() -> {
      path.setPath("/opt/vgo");
      environment.setEnvs(Map.of("GOPROXY", "direct", "FOO", "bar"));
      vendoring.setSelected(false);
    });
    assertTrue(configurable.isModified());
    edt(configurable::apply);
    VgoProjectSettings settings = VgoProjectSettings.getInstance(myProject);
    assertEquals("/opt/vgo", settings.getExecutablePath());
    assertEquals(Map.of("GOPROXY", "direct", "FOO", "bar"), settings.getEnvironment());
    assertFalse(settings.isAutoVendoringMode());
    // Three changed settings publish three messages.
    assertEquals(3, published[0]);
    // Applying also records the executable and the GOPROXY value in the application histories; FOO
    // gets no history.
    assertEquals(List.of("/opt/vgo"), VgoSettings.getInstance().getExecutablePaths());
    assertEquals(List.of("direct"), VgoSettings.getInstance().getEnvironmentVariableValues("GOPROXY"));
    assertTrue(VgoSettings.getInstance().getEnvironmentVariableValues("FOO").isEmpty());
    assertFalse(configurable.isModified());

    edt(() -> integration.setSelected(false));
    // Unchecking integration disables the vendoring box at once.
    assertFalse(vendoring.isEnabled());
  }

  @Test
  public void settingsSurviveARestartAndTheLegacyProxyMigrates() {
    writeApp(false);
    open();
    edt(() -> {
      VgoProjectSettings.getInstance(myProject).setExecutablePath("/opt/vgo");
      VgoProjectSettings.getInstance(myProject).setEnvironment(Map.of("GOPRIVATE", "example.com"));
      VgoSettings.getInstance().addExecutablePath("/opt/vgo");
    });
    // The project and the application are closed and reopened, so the values below must come from
    // stored settings.
    close();
    ApplicationManager.closeApplication();
    open();
    assertEquals("/opt/vgo", VgoProjectSettings.getInstance(myProject).getExecutablePath());
    assertEquals(Map.of("GOPRIVATE", "example.com"), VgoProjectSettings.getInstance(myProject).getEnvironment());
    assertEquals(List.of("/opt/vgo"), VgoSettings.getInstance().getExecutablePaths());
    close();
    ApplicationManager.closeApplication();

    // Legacy format: a project proxy field and an application myProxies list, both expected to
    // become GOPROXY values.
    write(".idea/VgoProject.json", "{\"proxy\": \"https://legacy\"}");
    write(System.getProperty("idea.config.path") + "/options/vgo.json", "{\"myProxies\": [\"https://old\"]}");
    open();
    assertEquals(Map.of("GOPROXY", "https://legacy"), VgoProjectSettings.getInstance(myProject).getEnvironment());
    assertEquals(List.of("https://old"), VgoSettings.getInstance().getEnvironmentVariableValues("GOPROXY"));
    close();
    // When a legacy proxy and an environment map are both present, the environment value wins.
    write(".idea/VgoProject.json", "{\"proxy\": \"https://legacy\", \"environment\": {\"GOPROXY\": \"direct\"}}");
    open();
    assertEquals(Map.of("GOPROXY", "direct"), VgoProjectSettings.getInstance(myProject).getEnvironment());
  }

  @Test
  public void missingGoModIsWarnedAboutUntilOneAppears() throws Exception {
    writeApp(true);
    open();
    // Deleting every go.mod raises the warning that the file is absent.
    deleteGoMods();
    Notification warning = lastNotification();
    assertEquals(GoBundle.message("go.notification.modules.file.is.absent.title"), warning.getTitle());
    // Creating a go.mod for example.com/sub expires the warning.
    edt(() -> createFile(file(""), "sub", "module example.com/sub\n"));
    Main.waitForIdle();
    assertTrue(warning.isExpired());

    deleteGoMods();
    click(GoBundle.message("go.notification.create.go.mod.file.action.text"));
    // The create action writes a module line with the quoted name app.
    assertEquals("module \"app\"", read("go.mod"));
    deleteGoMods();
    // The other action turns integration off.
    click(GoBundle.message("go.notification.disable.go.modules.integration.action.text"));
    assertFalse(VgoProjectSettings.getInstance(myProject).isIntegrationEnabled());
  }

  @Test
  public void detectedGoModulesAreOfferedAndEnabled() {
    write("main.go", "package main\n");
    open();
    // A project with no go.mod shows no notification at first.
    assertTrue(NotificationsManager.getNotificationsManager().getShownNotifications().isEmpty());
    edt(() -> createFile(file(""), "sub", "module example.com/sub\n"));
    Main.waitForIdle();
    assertEquals("Go Modules are detected", lastNotification().getTitle());
    List<String> dialogs = new ArrayList<>();
    // Records each dialog title and cancels the dialog; finally restores the previous handler so
    // later tests are unaffected.
    Consumer<DialogWrapper> previous = TestDialogManager.setTestDialog(dialog -> {
      dialogs.add(dialog.getTitle());
      dialog.doCancelAction();
    });
    try {
      click("Enable integration");
    }
    finally {
      TestDialogManager.setTestDialog(previous);
    }
    assertEquals(List.of("Go Modules"), dialogs);
    // Cancelling the dialog leaves integration off.
    assertFalse(VgoProjectSettings.getInstance(myProject).isIntegrationEnabled());
    close();

    write("go.mod", "module example.com/app\n");
    // A custom executable path is stored before the offer appears.
    write(".idea/VgoProject.json", "{\"executablePath\": \"/opt/vgo\"}");
    open();
    Notification offer = lastNotification();
    assertEquals("Go Modules are detected", offer.getTitle());
    click("Enable integration");
    assertTrue(VgoProjectSettings.getInstance(myProject).isIntegrationEnabled());
    // Enabling from this offer resets the executable path to empty.
    assertEquals("", VgoProjectSettings.getInstance(myProject).getExecutablePath());
    assertTrue(offer.isExpired());
  }

  /**
   * Deletes whichever of the three go.mod files exist in one write action on the event dispatch
   * thread, wraps any failure in a RuntimeException, then waits until idle so that notifications
   * have been shown before the caller looks.
   */
  private void deleteGoMods() {
    edt(() -> {
      try {
        WriteAction.run(() -> {
          for (String path : new String[]{"go.mod", "dep/go.mod", "sub/go.mod"}) {
            if (file(path) != null) file(path).delete(this);
          }
        });
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    Main.waitForIdle();
  }

  /**
   * The most recently shown notification; throws IndexOutOfBoundsException if none is shown.
   */
  private static Notification lastNotification() {
    List<Notification> shown = NotificationsManager.getNotificationsManager().getShownNotifications();
    return shown.get(shown.size() - 1);
  }

  private void click(String actionText) {
    // Passes the current count of shown notifications together with the action text, then waits
    // until the action has run.
    Main.clickNotification(myProject, NotificationsManager.getNotificationsManager().getShownNotifications().size(), actionText);
    Main.waitForIdle();
  }
}
