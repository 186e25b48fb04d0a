/*
 * Singleton DeviceMoshi callback for callers that must supply one but need no action; every value
 * it receives is discarded.
 */
package com.dorrinia.android.robohome.views.device

import com.dorrinia.android.common_models.moshi.DeviceMoshi

/**
 * 忽略收到的 [DeviceMoshi] 的回调。
 */
internal object NoOpDeviceMoshiConsumer : (DeviceMoshi) -> Unit {
    override fun invoke(data: DeviceMoshi) = accept(data)

    @Suppress("UNUSED_PARAMETER")
    fun accept(data: DeviceMoshi) = Unit
}
