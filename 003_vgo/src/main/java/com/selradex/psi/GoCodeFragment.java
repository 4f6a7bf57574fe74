package com.selradex.psi;

import com.intellij.psi.PsiFile;

/**
 * A piece of Go code parsed on its own; getContext() gives the element it belongs to.
 */
public interface GoCodeFragment extends PsiFile {
}
