/*
 * Describes the Go environment variables that the module settings know about. Each variable has a
 * name, a localized description, a documentation title and link, and optional special values. Five
 * fixed instances exist, and two insertion-ordered maps group them by Go version. The static
 * lookups pick a map from the project SDK's major version and return read-only views of it. A null
 * project gets the larger, newer set.
 */
package com.selradex.vgo.configuration;

import com.selradex.i18n.GoBundle;
import com.selradex.sdk.GoSdkService;
import com.selradex.sdk.GoSdkVersion;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public class VgoEnvironmentVariable {
  /**
   * GOPROXY carries two special values, passed as the trailing varargs.
   */
  public static final VgoEnvironmentVariable GOPROXY = new VgoEnvironmentVariable("GOPROXY",
                                                                                  GoBundle.message("go.settings.modules.goproxy.tooltip"),
                                                                                  GoBundle.message("go.settings.modules.goproxy.documentation.link.title"),
                                                                                  "https://golang.org/cmd/go/#hdr-Module_downloading_and_verification",
                                                                                  "direct", "off");
  /**
   * GOSUMDB carries one special value.
   */
  public static final VgoEnvironmentVariable GOSUMDB = new VgoEnvironmentVariable("GOSUMDB",
                                                                                  GoBundle.message("go.settings.modules.gosumdb.description"),
                                                                                  GoBundle.message("go.settings.modules.gosumdb.documentation.link.title"),
                                                                                  "https://golang.org/cmd/go/#hdr-Module_authentication_failures",
                                                                                  "off");
  /**
   * GOPRIVATE, GONOPROXY and GONOSUMDB use the four-argument constructor, so their special-value
   * lists are empty.
   */
  public static final VgoEnvironmentVariable GOPRIVATE = new VgoEnvironmentVariable("GOPRIVATE",
                                                                                    GoBundle.message("go.settings.modules.goprivate.description"),
                                                                                    GoBundle.message("go.settings.modules.goprivate.documentation.link.title"),
                                                                                    "https://golang.org/cmd/go/#hdr-Module_configuration_for_non_public_modules");
  /**
   * GONOPROXY and GONOSUMDB reuse the GOPRIVATE documentation title key and link.
   */
  public static final VgoEnvironmentVariable GONOPROXY = new VgoEnvironmentVariable("GONOPROXY",
                                                                                    GoBundle.message("go.settings.modules.gonoproxy.description"),
                                                                                    GoBundle.message("go.settings.modules.goprivate.documentation.link.title"),
                                                                                    "https://golang.org/cmd/go/#hdr-Module_configuration_for_non_public_modules");
  public static final VgoEnvironmentVariable GONOSUMDB = new VgoEnvironmentVariable("GONOSUMDB",
                                                                                    GoBundle.message("go.settings.modules.gonosumdb.description"),
                                                                                    GoBundle.message("go.settings.modules.goprivate.documentation.link.title"),
                                                                                    "https://golang.org/cmd/go/#hdr-Module_configuration_for_non_public_modules");

  /**
   * Holds only GOPROXY, keyed by its own name so that lookups by name match getName(). It must
   * come after the constants, because static fields initialize in text order.
   */
  private static final LinkedHashMap<String, VgoEnvironmentVariable> KNOWN_VARS_BEFORE_GO_1_13 = ContainerUtil.newLinkedHashMap(
    Pair.create(GOPROXY.getName(), GOPROXY));
  /**
   * Filled in an anonymous subclass's initializer that first copies the older map, so the order is
   * GOPROXY, GOSUMDB, GOPRIVATE, GONOPROXY, GONOSUMDB. It must be declared after
   * KNOWN_VARS_BEFORE_GO_1_13: swapping them would make putAll read a still-null field and fail.
   */
  private static final LinkedHashMap<String, VgoEnvironmentVariable> KNOWN_VARS_SINCE_GO_1_13 = new LinkedHashMap<String, VgoEnvironmentVariable>() {
    {
      putAll(KNOWN_VARS_BEFORE_GO_1_13);
      put(GOSUMDB.getName(), GOSUMDB);
      put(GOPRIVATE.getName(), GOPRIVATE);
      put(GONOPROXY.getName(), GONOPROXY);
      put(GONOSUMDB.getName(), GONOSUMDB);
    }
  };

  @NotNull
  private static LinkedHashMap<String, VgoEnvironmentVariable> getKnownVariablesMap(@Nullable Project project) {
    // Without a project there is no SDK to ask, so the full set is returned.
    if (project == null) {
      return KNOWN_VARS_SINCE_GO_1_13;
    }
    GoSdkVersion sdkVersion = GoSdkService.getInstance(project).getSdk(null).getMajorVersion();
    // Any version at least GO_1_13 gets all five variables; anything earlier gets only GOPROXY.
    if (sdkVersion.isAtLeast(GoSdkVersion.GO_1_13)) {
      return KNOWN_VARS_SINCE_GO_1_13;
    }
    return KNOWN_VARS_BEFORE_GO_1_13;
  }

  @NotNull
  public static @Unmodifiable Map<String, VgoEnvironmentVariable> getKnownVariables(@Nullable Project project) {
    // A read-only view of the shared static map, so callers cannot alter what every other caller
    // sees.
    return Collections.unmodifiableMap(getKnownVariablesMap(project));
  }

  @NotNull
  public static @Unmodifiable List<String> getKnownVariableNames(@Nullable Project project) {
    // The keys are copied into a new list, so the result is a snapshot in insertion order, for
    // example [GOPROXY] before 1.13.
    return Collections.unmodifiableList(new ArrayList<>(getKnownVariablesMap(project).keySet()));
  }

  /**
   * Used by the three variables without special values.
   */
  private VgoEnvironmentVariable(@NotNull @NonNls String name,
                                 @NotNull String description,
                                 @NotNull String documentationTitle,
                                 @NotNull @NonNls String documentationLink) {
    myName = name;
    myDescription = description;
    myDocumentationTitle = documentationTitle;
    myDocumentationLink = documentationLink;
    // The empty list keeps the field non-null for getSpecialValues.
    mySpecialValues = Collections.emptyList();
  }

  private VgoEnvironmentVariable(@NotNull @NonNls String name,
                                 @NotNull String description,
                                 @NotNull String documentationTitle,
                                 @NotNull @NonNls String documentationLink,
                                 @NonNls String @NotNull ... specialValues) {
    myName = name;
    myDescription = description;
    myDocumentationTitle = documentationTitle;
    myDocumentationLink = documentationLink;
    // The varargs are exposed as a read-only list.
    mySpecialValues = ContainerUtil.immutableList(specialValues);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getDescription() {
    return myDescription;
  }

  @NotNull
  public String getDocumentationTitle() {
    return myDocumentationTitle;
  }

  @NotNull
  public String getDocumentationLink() {
    return myDocumentationLink;
  }

  @NotNull
  public List<@NotNull String> getSpecialValues() {
    // Returns the stored list itself, with no copy made per call.
    return mySpecialValues;
  }

  /**
   * None of the fields is reassigned after a constructor sets it.
   */
  @NotNull private final String myName;
  @NotNull private final String myDescription;
  @NotNull private final String myDocumentationTitle;
  @NotNull private final String myDocumentationLink;
  @NotNull private final List<@NotNull String> mySpecialValues;
}
