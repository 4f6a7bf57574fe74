/*
 * Tests how Go modules integration changes run configurations and the debugger's path mapping.
 * Configurations set up from a source location get a working directory and a GO111MODULE value,
 * and their command lines use the configured executable. Delve position converters map local files
 * to remote paths through module roots and a module cache folder. Each test then turns integration
 * off and checks that the usual behaviour returns.
 */
package com.selradex.vgo;

import com.selradex.dlv.location.DlvPositionConverter;
import com.selradex.dlv.location.DlvPositionConverterFactory;
import com.selradex.execution.GoRunConfigurationBase;
import com.selradex.execution.application.GoApplicationConfiguration;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkUtil;
import com.selradex.vgo.configuration.VgoProjectSettings;
import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

public class RunAndDebugTest extends VgoTestCase {
  @Test
  public void runConfigurationsGetModuleModeWorkingDirectoryAndVgoExecutable() throws Exception {
    writeApp(true);
    write("cmd/main.go", "package main\n\nfunc main() {}\n");
    File scratch = new File(System.getProperty("idea.scratch.path"), "scratch.go");
    Files.writeString(scratch.toPath(), "package main\n");
    open();
    GoApplicationConfiguration app = new GoApplicationConfiguration(myProject, "app").setupFromLocation(location("cmd/main.go"));
    // With integration on, the working directory is the module root, not the cmd directory.
    assertEquals(myDir.getPath(), app.getWorkingDirectory());
    assertNull(app.getCustomEnvironment().get("GO111MODULE"));
    // A scratch file that is outside any module runs with GO111MODULE set to off.
    assertEquals("off", new GoApplicationConfiguration(myProject, "scratch").setupFromLocation(location(scratch.getPath()))
      .getCustomEnvironment().get("GO111MODULE"));

    String go = GoSdkUtil.getGoExecutablePath(GoSdkService.getInstance(myProject).getSdk(null).getHomePath());
    BuildConfiguration build = new BuildConfiguration(myProject, List.of("build", "-i", "-o", go, "./..."));
    // With no custom executable, the SDK go binary runs the given parameters unchanged, -i
    // included.
    assertEquals(go + " build -i -o " + go + " ./...", build.createCommandLine(null, "Run").getCommandLineString());
    edt(() -> VgoProjectSettings.getInstance(myProject).setExecutablePath("/opt/vgo"));
    // Once /opt/vgo is set it replaces the executable, -i is dropped, and the go path given to -o
    // becomes /opt/vgo.
    assertEquals("/opt/vgo build -o /opt/vgo ./...", build.createCommandLine(null, "Run").getCommandLineString());
    assertEquals("/opt/vgo run " + file("cmd/main.go").getPath(), app.createCommandLine(null, "Run").getCommandLineString());

    setIntegration(false);
    // Turning integration off brings back the unchanged command line.
    assertEquals(go + " build -i -o " + go + " ./...", build.createCommandLine(null, "Run").getCommandLineString());
    // With integration off, the working directory is the file's own directory.
    assertEquals(file("cmd").getPath(), new GoApplicationConfiguration(myProject, "off").setupFromLocation(location("cmd/main.go")).getWorkingDirectory());
  }

  @Test
  public void debuggerPathsMapThroughModuleRootsAndTheModuleCache() throws Exception {
    writeApp(true);
    write("cmd/main.go", "package main\n");
    write("dep/cmd/main.go", "package main\n");
    File cache = myTemp.newFolder("modcache");
    // Project settings point GOMODCACHE at a temporary folder, so files under it count as module
    // cache files.
    write(".idea/VgoProject.json", "{\"integrationEnabled\": true, \"environment\": {\"GOPROXY\": \"off\", \"GOMODCACHE\": \"" + cache + "\"}}");
    write(cache + "/example.com/lib@v1.0.0/lib.go", "package lib\n");
    open();
    VirtualFile main = file("cmd/main.go");
    // A relative remote path that matches the module-relative path is returned as is.
    assertEquals("cmd/main.go", converter("cmd/main.go", "/cmd/main.go").toRemotePath(main));
    assertEquals("/cmd/main.go", converter("/cmd/main.go", "/other/main.go").toRemotePath(main));
    // A remote tree rooted at /build/app takes the local file beneath it.
    assertEquals("/build/app/cmd/main.go", converter("/build/app/cmd/main.go", "/build/x.go").toRemotePath(main));
    // A remote path that ends in cmd/main.go under a different root must not be chosen.
    assertNotEquals("/build/x/cmd/main.go", converter("/build/x/cmd/main.go").toRemotePath(main));
    // A cache file maps through its module@version part onto the remote cache path.
    assertEquals("/root/go/pkg/mod/example.com/lib@v1.0.0/lib.go",
                 converter("/root/go/pkg/mod/example.com/lib@v1.0.0/lib.go").toRemotePath(file(cache + "/example.com/lib@v1.0.0/lib.go")));

    DlvPositionConverter converter = converter("/app/cmd/main.go");
    // With integration on, the factory returns a caching converter, which also maps a remote path
    // back to the local file.
    assertTrue(converter instanceof DlvPositionConverter.Caching);
    assertEquals(main, converter.toLocalFile("/app/cmd/main.go"));
    setIntegration(false);
    assertFalse(converter("/app/cmd/main.go") instanceof DlvPositionConverter.Caching);
  }

  private DlvPositionConverter converter(String... remotePaths) {
    // Set.of throws on duplicate elements, so each call must list distinct remote paths.
    return DlvPositionConverterFactory.createConverter(myProject, null, Set.of(remotePaths));
  }

  /**
   * Anonymous Location that returns the PSI file at path and the test project.
   */
  private Location<PsiFile> location(String path) {
    PsiFile file = PsiManager.getInstance(myProject).findFile(file(path));
    return new Location<>() {
      @Override
      public PsiFile getPsiElement() {
        return file;
      }

      @Override
      public Project getProject() {
        return myProject;
      }
    };
  }

  /**
   * Run configuration whose go tool parameters are the fixed list it was built with, so the test
   * can see how the executable and flags are rewritten; setupFromFile does nothing.
   */
  private static class BuildConfiguration extends GoRunConfigurationBase<BuildConfiguration> {
    private final List<String> myParameters;

    BuildConfiguration(Project project, List<String> parameters) {
      super(project, "build");
      myParameters = parameters;
    }

    @Override
    protected void setupFromFile(VirtualFile file) {
    }

    @Override
    protected List<String> getGoToolParameters() {
      return myParameters;
    }
  }
}
