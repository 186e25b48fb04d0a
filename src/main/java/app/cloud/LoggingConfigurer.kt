/*
 * Adds an HttpLoggingInterceptor set to BODY level to an OkHttp builder, finding the level
 * constant and setLevel through reflection.
 */
package app.cloud

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object LoggingConfigurer {
    fun enableBodyLogging(builder: OkHttpClient.Builder) {
        // Any exception from the reflective lookups or calls is swallowed, and the builder is then
        // left without the interceptor.
        try {
            val levelClass = HttpLoggingInterceptor.Level::class.java
            val loggingFactory = HttpLoggingInterceptor::class.java
            val level = levelClass.enumConstants.firstOrNull { item ->
                item.toString() == "BODY"
            }
            val setLevel = loggingFactory.getMethod("setLevel", levelClass)
            val logging = loggingFactory.newInstance()
            setLevel.invoke(logging, level)
            builder.addInterceptor(logging as Interceptor)
        } catch (ignore: Exception) {
        }
    }
}
