/*
 * Holds a diagnostic and a response whose single total defaults to zero.
 */
package com.ixbetro.myanandahospital.model

class DataNotificationNew {
    var diagnostic: Diagnostic? = null
        private set
    var response: Response? = null
        private set

    data class Response (
        val total: Int? = 0
    )
}
