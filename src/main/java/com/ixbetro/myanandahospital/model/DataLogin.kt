/*
 * Holds a login result: a diagnostic plus a response carrying token fields and the signed-in user,
 * all nullable, with empty-string or zero defaults.
 */
package com.ixbetro.myanandahospital.model

class DataLogin {
    var diagnostic: Diagnostic? = null
    var response: Response? = null

    data class Response(
        var token_type: String? = "",
        var expires_in: Int? = 0,
        var access_token: String? = "",
        var refresh_token: String? = "",
        var user: User? = null
    )

    data class User(
        var id: Int? = 0,
        var username: String? = "",
        var nomor_tlp: String? = "",
        var email: String? = "",
        var verification: String? = "",
        var apps: String? = ""
    )

}
