/*
 * Holds a single Diagnostic value as a response body, read and replaced through its getter and
 * setter.
 */
package com.ixbetro.myanandahospital.model;

public final class DiagnosticOnly {

    public final Diagnostic getDiagnostic() {
        return this.diagnostic;
    }

    public final void setDiagnostic(Diagnostic diagnostic) {
        this.diagnostic = diagnostic;
    }

    private Diagnostic diagnostic;
}
