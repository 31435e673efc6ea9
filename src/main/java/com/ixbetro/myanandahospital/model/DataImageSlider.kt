/*
 * A reply holding a list of images, each given only by its image address.
 */
package com.ixbetro.myanandahospital.model

class DataImageSlider {
    var response: List<Response>? = null

    data class Response(
        val image_url: String? = ""
    )
}
