/*
 * Holds compile-time server root strings used for API requests and images.
 */
package com.selbenex.seemore.model.retrofit

object Http{
    private const val baseLiveUrl = "http://api.server.example"
    /**
     * Repointing baseUrl at another constant changes every use of it.
     */
    const val baseUrl = baseLiveUrl
    const val imageUrl = "http://image.server.example"

    private const val baseTestUrl = "http://test.api.server.example"
    private const val baseTestUrl1 = "http://192.168.168.249:9082"
    private const val baseTestUrl2 = "http://192.168.10.111:9082"
}
