package app.realm

import android.annotation.SuppressLint
import app.ui.AppHelper
import appcontext.AppContextHolder
import environment.Environment
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import java.util.Date

/** Singleton used to init the app's Realm configurations */
class RealmManager private constructor() {

    // Realm configuration cached for the Frankfurt environment
    private var diskConfig: RealmConfiguration? = null

    // Realm configuration cached for the legacy environment
    private var memoryConfig: RealmConfiguration? = null

    /**
     * The holder's instance is created on first access, and the lazy companion property returns
     * it.
     */
    private object SingletonHolder {
        var instance = RealmManager()
            private set
    }

    companion object {
        val instance: RealmManager by lazy {
            SingletonHolder.instance
        }

        /**
         * Each block runs when the stored version is from 2 up to its number, so steps chain.
         */
        private fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            // Depending on the application version, we need to deal with field name changes or updates
            val schema = realm.schema

            // Migrate from version 2: Add a primary key + object references
            if (oldVersion in 2L..2L) {
                // DevicePropertiesRealm
                val devicePropertiesSchema = schema.create("DevicePropertiesRealm")
                devicePropertiesSchema
                    .addField("rplidar", String::class.java)
                    .addField("color", String::class.java)
                    .addField("assembly", String::class.java)
                    .addField("slamwareCore", String::class.java)
                    .addField("motherboard", String::class.java)
                // SDPColorIconRealm
                val sdpColorIconSchema = schema.create("SDPColorIconRealm")
                // iconHash is the primary key, so two icons cannot share a hash.
                sdpColorIconSchema
                    .addField("color", String::class.java)
                    .addField("icon", ByteArray::class.java)
                    .addField("iconHash", String::class.java, FieldAttribute.PRIMARY_KEY)
                // DeviceRealm
                val deviceRealmSchema = schema.get("DeviceRealm")
                deviceRealmSchema?.addRealmObjectField("properties", devicePropertiesSchema)
                // SDPModelRealm
                val sdpModelRealmSchema = schema.get("SDPModelRealm")
                sdpModelRealmSchema?.addRealmListField("colorIcons", sdpColorIconSchema)
            }
            if (oldVersion in 2L..3L) {
                // UserPersonalisationConfigurationRealm
                val userPersonalisationConfigurationRealmSchema =
                    schema.create("UserPersonalisationConfigurationRealm")
                userPersonalisationConfigurationRealmSchema.addField("deviceIcon", ByteArray::class.java)
                    .addField("chargingIcon", ByteArray::class.java)
                // UserRealm
                val userRealmSchema = schema.get("UserRealm")
                userRealmSchema?.addRealmObjectField("personalisedConfig", userPersonalisationConfigurationRealmSchema)
            }
            if (oldVersion in 2L..4L) {
                // AdRegionConfigRealm
                val adRegionConfigRealmSchema = schema.create("AdRegionConfigRealm")
                // REQUIRED fields cannot hold null, so existing rows need a value for them.
                adRegionConfigRealmSchema.addField("country", String::class.java, FieldAttribute.REQUIRED)
                    .addField("file", ByteArray::class.java)
                    .addField("hash", String::class.java)
                    .addField("fileName", String::class.java, FieldAttribute.REQUIRED)
                    .addField("link", String::class.java)
                // AdConfigurationRealm
                schema.create("AdConfigurationRealm")
                    .addField("type", String::class.java, FieldAttribute.REQUIRED)
                    .addField("fileType", String::class.java, FieldAttribute.REQUIRED)
                    .addField("startTime", Date::class.java, FieldAttribute.REQUIRED)
                    .addField("expireTime", Date::class.java, FieldAttribute.REQUIRED)
                    .addRealmObjectField("region", adRegionConfigRealmSchema)
                // AppConfigurationRealm
                val appConfigurationRealmSchema = schema.get("AppConfigurationRealm")
                appConfigurationRealmSchema?.addField("adConfigHash", String::class.java)
            }
            if (oldVersion in 2L..5L) {
                // AppConfigurationRealm
                schema.get("AppConfigurationRealm")?.apply {
                    this.addField("account", String::class.java)
                    this.addField("userPwd", String::class.java)
                }

                // UserRealm
                schema.get("UserRealm")?.apply {
                    this.addField("isMigrated", Boolean::class.java)
                }

                // DeviceRealm
                schema.get("DeviceRealm")?.apply {
                    this.addField("isMigrated", Boolean::class.java)
                }

                // DevicePropertiesRealm
                schema.get("DevicePropertiesRealm")?.apply {
                    // Six numbered id and name pairs, from 1 to 6.
                    this.addField("mapId1", String::class.java)
                    this.addField("mapName1", String::class.java)
                    this.addField("mapId2", String::class.java)
                    this.addField("mapName2", String::class.java)
                    this.addField("mapId3", String::class.java)
                    this.addField("mapName3", String::class.java)
                    this.addField("mapId4", String::class.java)
                    this.addField("mapName4", String::class.java)
                    this.addField("mapId5", String::class.java)
                    this.addField("mapName5", String::class.java)
                    this.addField("mapId6", String::class.java)
                    this.addField("mapName6", String::class.java)
                    this.addField("googleHomeCurrentUserId", String::class.java)
                    this.addField("googleHomePreviousUserId", String::class.java)
                    this.addField("alexaRefreshToken", String::class.java)
                    this.addField("preferredEndpoint", String::class.java)
                    this.addField("deviceTimezone", String::class.java)
                }
            }
        }
    }

    /***
     * Building a 64 bytes encryption key based on a standard text
     * @param text Text used to create the encryption key
     * @return Encryption key, padded with zeros up to 64 bytes
     */
    private fun buildEncryptionKey(text: String): ByteArray {
        // Declare 64 bytes array
        val key = ByteArray(64)
        // Complete the key with the following string: com.example.android.app_(text)
        val finalString = String.format("com.example.android.app_%s", text)
        // Example: text "abc" gives the 24-byte prefix plus 3 bytes, then 37 zero bytes; the key
        // is always exactly 64 bytes.
        var index = 0
        // The text is converted to UTF-8 bytes, and anything past 64 bytes is dropped, so texts
        // differing only after that limit give the same key.
        for (byte in finalString.toByteArray()) {
            key[index] = byte
            index++
            if (index >= 64) break
        }
        // Fill the remaining bytes with zeros
        while (index < 64) {
            key[index] = 0
            index++
        }
        return key
    }

    /***
     * Try to delete the local realm file for a specific server configuration
     * @param environment Environment to delete the realm file for
     */
    private fun deleteRealmFile(environment: Environment) {
        // If there is no default configuration, nothing is deleted.
        val rootPath = Realm.getDefaultConfiguration()?.realmDirectory
        if (rootPath != null) {
            // The result of delete() is not checked, so getRealm retries whether or not the file
            // was removed.
            val realmPath = File(rootPath, environment.realmName)

            // Delete only if given realm exists
            if (realmPath.exists()) realmPath.delete()
        }
    }

    /***
     * Open the Realm instance with the expected configuration
     * @param environment Given environment
     * @return Realm instance
     */
    @SuppressLint("HardwareIds")
    private fun openRealm(environment: Environment): Realm {
        // Load the cached configuration of the given environment
        val realmConfiguration = when (environment) {
            is Environment.FrankfurtEnvironment -> {
                diskConfig
            }
            is Environment.LegacyEnvironment -> {
                memoryConfig
            }
        }

        // A configuration is built once per environment and then reused from its cache field.
        var realmConfig = realmConfiguration
        if (realmConfig == null) {
            val context = AppContextHolder.application
            val userId = context?.let {
                // Retrieve the unique user key
                AppHelper.getUniqueUserKey(context)
            }

            // With no application or no user key, the configuration is built without an encryption
            // key.
            val encryptionKey = if (userId != null) buildEncryptionKey(userId) else null

            val realmConfigurationBuilder = RealmConfiguration.Builder().also {
                if (encryptionKey != null)
                    it.encryptionKey(encryptionKey)
            }.schemaVersion(6).name(environment.realmName).migration { realm, oldVersion, newVersion ->
                migrate(realm, oldVersion, newVersion)
            }
            realmConfig = realmConfigurationBuilder.compactOnLaunch().build()
            when (environment) {
                is Environment.FrankfurtEnvironment -> {
                    diskConfig = realmConfig
                }
                is Environment.LegacyEnvironment -> {
                    memoryConfig = realmConfig
                }
            }
        }

        // realmConfig is non-null here, since it was either cached or just built.
        return Realm.getInstance(realmConfig!!)
    }

    /***
     * Return the Realm instance for a specific server configuration.
     * If opening fails, the realm file is deleted and opened again.
     * @param server Environment to initialise
     * @return Realm instance
     */
    fun getRealm(server: Environment): Realm {
        // Any failure on the first open discards the local file for that environment; a second
        // failure propagates to the caller.
        return try {
            openRealm(server)
        } catch (exception: Exception) {
            deleteRealmFile(server)
            openRealm(server)
        }
    }

}
