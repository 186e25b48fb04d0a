/*
 * Loads a JSON resource once and exposes fields of one environment section as nullable strings.
 * The first read of instance initializes the nested holder object. Its constructor reads the raw
 * resource, picks the staging section for debug builds or the production section otherwise, and
 * binds it to VersionConfigMoshi with Moshi. Read or parse problems are logged and leave the model
 * null, so every property then returns null.
 */
package alexa

import ai.taldabex.android.vacuum.R
import android.annotation.SuppressLint
import com.dorrinia.android.common_models.moshi.VersionConfigMoshi
import com.dorrinia.android.robohome.BaseApplication
import com.squareup.moshi.Moshi
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONObject
import app.robot.BuildFlavor

/**
 * Holds the version configuration read from the raw `content` resource.
 *
 * Singleton holding the parsed [VersionConfigMoshi] model. Each property returns
 * one of its values, or null when the configuration could not be loaded.
 *
 * ## Usage
 *
 * ```
 * val version = AppVersionConfig.instance.versionName
 * ```
 */
class AppVersionConfig private constructor() {
    /**
     * Runs during construction, so the resource is read and parsed once per instance; parseConfig
     * also assigns this field before the initializer stores the same result.
     */
    private var config: VersionConfigMoshi? = parseConfig(readRawConfig())
    /**
     * Set only when the chosen section is found, holding that section as compact JSON text.
     */
    private lateinit var appConfigJson: String

    companion object {
        /**
         * The holder object is initialized on first access to appConfig, so no resource is read
         * until instance is first requested.
         */
        private val lazyInstance: Lazy<AppVersionConfig> = lazy {
            AppVersionConfigHolder.appConfig
        }

        /**
         * Singleton instance accessor.
         */
        val instance: AppVersionConfig
            get() = lazyInstance.value
    }

    private object AppVersionConfigHolder {
        @SuppressLint("SyntheticAccessor")
        val appConfig: AppVersionConfig = AppVersionConfig()
    }

    /**
     * Reads the raw `content` resource line by line into a single string.
     */
    private fun readRawConfig(): String {
        val sb = StringBuilder()
        try {
            val inputStream = BaseApplication.instance.resources.openRawResource(R.raw.content)
            val reader = BufferedReader(InputStreamReader(inputStream))
            // Lines are joined with no separator, so the result contains no line breaks.
            for (line in reader.readLines()) {
                sb.append(line)
            }
            reader.close()
        } catch (e: IOException) {
            // On an IOException the text read so far is returned, possibly empty, which
            // parseConfig turns into null.
            timber.log.Timber.e(e)
        }
        return sb.toString()
    }

    /**
     * Picks the "staging" or "production" section of [rawJson] and parses it.
     */
    private fun parseConfig(rawJson: String): VersionConfigMoshi? {
        if (rawJson.isEmpty()) {
            return null
        }

        try {
            val rootJson = JSONObject(rawJson)
            // With a root of {"staging":{...},"production":{...}}, a debug build parses only the
            // staging object; a missing key throws, so the method returns null.
            val envKey =
                if (BuildFlavor.instance.isDebugEnabled) "staging" else "production"
            appConfigJson = rootJson.getJSONObject(envKey).toString()
        } catch (e: Exception) {
            timber.log.Timber.e(e)
            return null
        }

        val moshi = Moshi.Builder().build().adapter(VersionConfigMoshi::class.java)
        try {
            val cleanedJson = appConfigJson.replace("\n", "")
            // If the section is the literal null, !! throws, and the catch leaves config at its
            // earlier value, which is null during construction.
            config = moshi.fromJson(cleanedJson)!!
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }

        return config
    }

    /**
     * Property names do not match the model fields they read; for example, versionName returns
     * adaptiveFloorDetection.
     */
    val versionName: String? get() = config?.adaptiveFloorDetection

    val downloadUrl: String? get() = config?.autoExploreVersionCN

    val changelog: String? get() = config?.autoExploreVersionEU

    val minVersion: String? get() = config?.bleReadWifiListVersion

    val releaseNotes: String? get() = config?.bleSetCountryVersion

    val updateUrl: String? get() = config?.bleSetTimeVersion

    val platform: String? get() = config?.clearMapVersion

    val channel: String? get() = config?.deviceVoiceVersion

    val buildNumber: String? get() = config?.deviceVoiceVolumeAndSweepPartition

    val apiBaseUrl: String? get() = config?.drawingSweepVersion

    val websocketUrl: String? get() = config?.edgeSweepVersionCN

    val supportEmail: String? get() = config?.edgeSweepVersionEU

    val privacyUrl: String? get() = config?.endpointSettingVersion

    val termsUrl: String? get() = config?.firmwareSuccessVersion

    val helpUrl: String? get() = config?.googleHomeSupportVersion

    val storeUrl: String? get() = config?.loadMapVersion

    val mapServerUrl: String? get() = config?.regionScheduleVersion

    val firmwareUrl: String? get() = config?.smartAreaPropertyVersion

    val timezone: String? get() = config?.smartPartitionVersion

    val locale: String? get() = config?.smartSweepRegionVersion

    val analyticsKey: String? get() = config?.mopForbiddenVersion

    val crashReportUrl: String? get() = config?.mopWaterControlVersion

    val countryCode: String? get() = config?.sweepDirectionVersion

    val regionCode: String? get() = config?.timezoneSettingVersion
}
