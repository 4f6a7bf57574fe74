/*
 * Drives the vgo wizards the way a user would. Each test takes the first registered extension and
 * walks its Swing settings panel with collect and find. It fills the Go executable and environment
 * fields on the event thread, then opens myDir and creates the module or project there. The
 * asserts check the go.mod written and what reached VgoProjectSettings. The first test also adds
 * modules to an already open project and checks version detection in the executable field.
 */
package com.selradex.vgo;

import com.selradex.sdk.GoSdk;
import com.selradex.sdk.GoSdkService;
import com.selradex.ui.GoExecutablePathField;
import com.selradex.vgo.configuration.VgoEnvironmentVariablesField;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.selradex.vgo.configuration.VgoSettings;
import com.selradex.vgo.project.VgoModulesRegistry;
import com.selradex.vgo.wizard.VgoModuleBuilder;
import com.selradex.vgo.wizard.VgoProjectGenerator;
import com.selradex.wizard.GoProjectGenerator;
import com.intellij.idea.Main;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.util.EmptyConsumer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;

import static org.junit.Assert.*;

public class WizardTest extends VgoTestCase {
  /**
   * Parent of every wizard context and field made here; each test disposes it as its last step.
   */
  private final Disposable myDisposable = Disposer.newDisposable();

  @Test
  public void moduleBuilderAddsItsFieldsAndSetsTheModuleUp() throws Exception {
    // Assumes the first registered module builder is a VgoModuleBuilder; otherwise the cast
    // throws.
    VgoModuleBuilder builder = (VgoModuleBuilder)ExtensionPointName.<ModuleBuilder>create("com.intellij.moduleBuilder").getExtensionList().get(0);
    // A context with no project, as for a new one, so the step shows the executable field, unlike
    // existingStep below.
    SettingsStep step = new SettingsStep(new WizardContext(null, myDisposable));
    // The first executable file named go found on PATH; get throws when there is none, so the test
    // needs Go installed.
    String go = Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(dir -> new File(dir, "go")).filter(File::canExecute).findFirst().get().getPath();
    List<Component> fields = new ArrayList<>();
    edt(() -> {
      builder.modifyProjectTypeStep(step);
      collect(step.getComponent(), fields);
      find(fields, GoExecutablePathField.class).setPath(go);
      find(fields, VgoEnvironmentVariablesField.class).setEnvs(Map.of("GOPROXY", "direct"));
      // Unchecks the first JBCheckBox in tree order; the later assertFalse on isAutoVendoringMode
      // expects this box to drive that mode.
      find(fields, JBCheckBox.class).setSelected(false);
    });
    open();
    // The content root is myDir itself, so go.mod is written at the project directory.
    builder.setContentEntryPath(myDir.getPath());
    edt(() -> builder.createModule(myProject, true));
    Main.waitForIdle();
    // The module is named app, after myDir, and the name is quoted.
    assertEquals("module \"app\"", read("go.mod"));
    VgoProjectSettings settings = VgoProjectSettings.getInstance(myProject);
    assertTrue(settings.isIntegrationEnabled());
    assertEquals(go, settings.getExecutablePath());
    assertEquals(Map.of("GOPROXY", "direct"), settings.getEnvironment());
    assertFalse(settings.isAutoVendoringMode());
    assertEquals(List.of(go), VgoSettings.getInstance().getExecutablePaths());

    // With the project in the context, the step has no executable field. Creating hello must leave
    // the project's executable unchanged and make it the second registered module.
    VgoModuleBuilder existing = new VgoModuleBuilder();
    SettingsStep existingStep = new SettingsStep(new WizardContext(myProject, myDisposable));
    edt(() -> existing.modifyProjectTypeStep(existingStep));
    List<Component> existingFields = new ArrayList<>();
    collect(existingStep.getComponent(), existingFields);
    assertFalse(existingFields.stream().anyMatch(c -> c instanceof GoExecutablePathField));
    existing.setContentEntryPath(new File(myDir, "hello").getPath());
    edt(() -> existing.createModule(myProject, false));
    Main.waitForIdle();
    assertEquals(go, settings.getExecutablePath());
    assertTrue(new File(myDir, "hello/go.mod").isFile());
    assertEquals(2, VgoModulesRegistry.getInstance(myProject).getModules().size());

    // With integration off and no field touched, creating lib is expected to turn auto-vendoring
    // on, unlike the first builder whose box was unchecked.
    setIntegration(false);
    VgoModuleBuilder defaults = new VgoModuleBuilder();
    edt(() -> defaults.modifyProjectTypeStep(new SettingsStep(new WizardContext(myProject, myDisposable))));
    defaults.setContentEntryPath(new File(myDir, "lib").getPath());
    edt(() -> defaults.createModule(myProject, false));
    Main.waitForIdle();
    assertTrue(settings.isAutoVendoringMode());

    // A fake SDK home whose VERSION reads go1.10. The field with an empty path is expected to
    // report that version as unsupported. The /bin/sh script vgo prints a version line ending in
    // vgo:2018-02-20.1, which the field must accept and report as 2018-02-20.1.
    File sdk = myTemp.newFolder("go1.10");
    Files.writeString(new File(sdk, "VERSION").toPath(), "go1.10");
    GoSdkService.getInstance(myProject).setSdk(GoSdk.fromHomePath(sdk.getPath()));
    File vgo = myTemp.newFile("vgo");
    Files.writeString(vgo.toPath(), "#!/bin/sh\necho 'go version go1.10 linux/amd64 vgo:2018-02-20.1'\n");
    vgo.setExecutable(true);
    GoExecutablePathField field = VgoModuleBuilder.createVgoPathField(myProject, null, myDisposable, EmptyConsumer.getInstance());
    field.setPath("");
    assertEquals("Go 1.10 doesn't support Go modules", field.getVersionResult().version);
    assertFalse(field.getVersionResult().supported);
    field.setPath(vgo.getPath());
    assertTrue(field.getVersionResult().supported);
    assertEquals("2018-02-20.1", field.getVersionResult().version.trim());
    Disposer.dispose(myDisposable);
  }

  @SuppressWarnings("unchecked")
  @Test
  public void projectGeneratorPeerCarriesTheFieldsIntoTheProject() throws Exception {
    // The first registered directory project generator, taken through an unchecked generic cast,
    // hence the warning suppression.
    GoProjectGenerator<VgoProjectGenerator.VgoNewProjectSettings> generator =
      ExtensionPointName.<GoProjectGenerator<VgoProjectGenerator.VgoNewProjectSettings>>create("com.intellij.directoryProjectGenerator").getExtensionList().get(0);
    ProjectGeneratorPeer<VgoProjectGenerator.VgoNewProjectSettings> peer = generator.createPeer();
    // Before any panel exists the settings are empty: no path, no environment, and vendoring off.
    assertEquals("", peer.getSettings().vgoExecutablePath);
    assertEquals(Map.of(), peer.getSettings().environment);
    assertFalse(peer.getSettings().vendoringMode);

    List<Component> fields = new ArrayList<>();
    edt(() -> {
      // The Location field is built only because createSettingsPanel takes one; the panel's fields
      // are filled on the event thread.
      collect(((com.selradex.wizard.GoProjectGeneratorPeer<?>)peer).createSettingsPanel(
        myDisposable, LabeledComponent.create(new TextFieldWithBrowseButton(), "Location", BorderLayout.WEST)), fields);
      find(fields, GoExecutablePathField.class).setPath("/opt/vgo");
      find(fields, VgoEnvironmentVariablesField.class).setEnvs(Map.of("GOSUMDB", "off"));
    });
    VgoProjectGenerator.VgoNewProjectSettings settings = peer.getSettings();
    assertEquals("/opt/vgo", settings.vgoExecutablePath);
    assertEquals(Map.of("GOSUMDB", "off"), settings.environment);
    // No field set vendoring, yet it is expected on once the panel exists, unlike the false before
    // createSettingsPanel.
    assertTrue(settings.vendoringMode);

    open();
    // file("") is myDir, so go.mod lands at the project root, and the integration flag, path and
    // environment must reach the project settings.
    edt(() -> generator.generateProject(myProject, file(""), settings));
    Main.waitForIdle();
    assertEquals("module \"app\"", read("go.mod"));
    assertTrue(VgoProjectSettings.getInstance(myProject).isIntegrationEnabled());
    assertEquals("/opt/vgo", VgoProjectSettings.getInstance(myProject).getExecutablePath());
    assertEquals(Map.of("GOSUMDB", "off"), VgoProjectSettings.getInstance(myProject).getEnvironment());
    Disposer.dispose(myDisposable);
  }
}
