/*
 * Immutable record of diagnostic fields, where every field is nullable and defaults to an empty
 * string or zero.
 */
package com.ixbetro.myanandahospital.model

data class Diagnostic(
        val memoryusage: String? = "",
        val description: String? = "",
        val elapstime: String? = "",
        val status: Int? = 0,
        val timestamp: Int? = 0
        ) {
}
