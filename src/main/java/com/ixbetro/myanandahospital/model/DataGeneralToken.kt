package com.ixbetro.myanandahospital.model

/**
 * The token that calls made before login (login, register, verification, password reset) send.
 * Like the login token it is used as token_type, a space, then access_token.
 */
class DataGeneralToken {
    var response: Response? = null

    data class Response(
        val token_type: String? = "",
        val access_token: String? = ""
    )
}
