/*
 * A serializable record of one network response: timestamp, status code serialized under "code",
 * headers and body, with the last three nullable.
 */
package com.yandex.mobile.ads.impl

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "com.monetization.ads.utils.logger.model.MobileAdsNetworkResponseLog")
data class MobileAdsNetworkResponseLog(
    val timestamp: Long,
    @SerialName("code")
    val statusCode: Int?,
    val headers: Map<String, String?>?,
    val body: String?
)
