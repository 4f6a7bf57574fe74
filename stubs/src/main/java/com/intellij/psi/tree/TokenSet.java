// Stand-in for the IntelliJ Platform class TokenSet: a set of element types.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TokenSet {
  private final Set<IElementType> myTypes = Collections.newSetFromMap(new IdentityHashMap<>());

  private TokenSet(IElementType @NotNull ... types) {
    myTypes.addAll(Arrays.asList(types));
  }

  @NotNull
  public static TokenSet create(IElementType @NotNull ... types) {
    return new TokenSet(types);
  }

  public boolean contains(@Nullable IElementType type) {
    return type != null && myTypes.contains(type);
  }
}
