package com.ixbetro.myanandahospital.model

class DataProfilePicture {
    var response: Response? = null

    /**
     * foto is the address of the new picture.
     */
    data class Response(
        val foto: String? = ""
    )
}
