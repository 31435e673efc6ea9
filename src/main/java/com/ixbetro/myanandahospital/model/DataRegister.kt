/*
 * Holds a registration reply: a diagnostic plus the account and profile, both nullable.
 */
package com.ixbetro.myanandahospital.model

class DataRegister {
    var diagnostic: Diagnostic? = null
    var response: Response? = null

    data class Response(
        var user: User? = null,
        var profile: Profile? = null
    )

    /**
     * id defaults to 0, but it is nullable, so a missing id may still come through as null.
     */
    data class User(
        var username: String? = "",
        var nomor_tlp: String? = "",
        var email: String? = "",
        var id: Int? = 0
    )

    /**
     * users_id is a String here, while User.id is an Int.
     */
    data class Profile(
        var users_id: String? = "",
        var nama_lengkap: String? = "",
        var tgl_lahir: String? = "",
        var jns_kelamin: String? = "",
        var alamat: String? = ""
    )
}
