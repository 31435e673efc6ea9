/*
 * Holds a paged notification result: a diagnostic, pagination that reuses
 * DataHistoryOrder.Pagination, and a list of entries whose fields are all nullable strings
 * defaulting to empty.
 */
package com.ixbetro.myanandahospital.model

class DataNotificationList {
    var diagnostic: Diagnostic? = null
        private set
    var pagination: DataHistoryOrder.Pagination? = null
        private set
    var response: List<Response>? = null
        private set

    data class Response (
        val id: String? = "",
        val sendto: String? = "",
        val message: String? = "",
        val title: String? = "",
        val type: String? = "",
        val app: String? = "",
        val fl_status: String? = ""
    )
}
