/*
 * Merges leModels from the constructor with the euModels passed to invoke, and applies migration
 * side effects to DeviceRepository and both user repositories along the way. invoke runs in a
 * fixed order: assign qualifying new EU devices, sync endpoints and Google Home settings for
 * primary-owned devices, and move secondary-user devices to Frankfurt. It then rebuilds the
 * updating-ID collection and refills the constructor-supplied result list, which is cleared on
 * each call and returned as the same instance.
 */
package app.device

import app.cloud.CloudClient
import app.context.UserRepository
import app.devices.DeviceRepository
import app.version.VersionComparator
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.utils.ComparisonResult
import environment.Environment

class DeviceSyncAction(
    private val leModels: List<DeviceMoshi>,
    private val result: ArrayList<DeviceMoshi>,
) : (List<DeviceMoshi>) -> ArrayList<DeviceMoshi> {

    override fun invoke(euModels: List<DeviceMoshi>): ArrayList<DeviceMoshi> {
        // Step 1: find devices in euModels that don't exist in leModels
        val filteredDevices = ArrayList(euModels)
        val devicesToAssign = mutableListOf<DeviceMoshi>()
        for (euDeviceMoshi in euModels) {
            val leDeviceMoshi = leModels.find { it.deviceId == euDeviceMoshi.deviceId }
            var isSelected = false
            // Only devices with no leModels entry of the same deviceId are candidates, and a
            // device with null properties is never selected.
            if (leDeviceMoshi == null) {
                // Only devices that have properties without 'preferred_end_point'
                val properties = euDeviceMoshi.properties
                if (properties != null && !properties.containsKey("preferred_end_point")) {
                    // If version is less than 4.0.0
                    val version = euDeviceMoshi.softwareVersion ?: "4.0.0"
                    isSelected = VersionComparator.compare(version, "4.0.0") == ComparisonResult.ASCENDING
                }
            }
            if (isSelected) {
                devicesToAssign.add(euDeviceMoshi)
            }
        }

        DeviceRepository.getInstance().assignCurrentUser(devicesToAssign)

        // Entries matched by the predicate are dropped here, so they take no part in the steps
        // below, including the returned list.
        filteredDevices.removeAll(DeviceListViewModel.DeviceIdMatchPredicate(devicesToAssign))

        // Step 2: find devices in leModels owned by the primary user
        val ownedLaDevices = mutableListOf<DeviceMoshi>()
        for (leDeviceMoshi in leModels) {
            val ownerId = leDeviceMoshi.ownerId
            // Ownership means the primary user only; a device with a null ownerId never counts as
            // owned.
            if (ownerId != null && ownerId == UserRepository.primaryRepository.userId) {
                ownedLaDevices.add(leDeviceMoshi)
            }
        }

        val devicesToSyncEndpoints = mutableListOf<DeviceMoshi>()
        for (ownedDeviceMoshi in ownedLaDevices) {
            // Find the remaining euModels device with the same deviceId
            val deviceMoshi = filteredDevices.find { euDeviceMoshi ->
                euDeviceMoshi.deviceId == ownedDeviceMoshi.deviceId
            }

            val hasPreferredEndpoint = deviceMoshi?.properties?.containsKey("preferred_end_point") == true

            // An owned device is synced when no EU copy of it remains or that copy lacks
            // preferred_end_point; an EU copy removed in step 1 counts as missing.
            if (deviceMoshi == null || hasPreferredEndpoint != true) {
                devicesToSyncEndpoints.add(ownedDeviceMoshi)
            }
        }

        DeviceRepository.getInstance().syncDeviceEndpoints(devicesToSyncEndpoints)

        val migratedDevices = mutableListOf<DeviceMoshi>()
        for (laModels in ownedLaDevices) {
            // Null properties also qualify, because the check compares against true.
            if (laModels.properties?.containsKey("preferred_end_point") != true) {
                migratedDevices.add(laModels)
            }
        }

        for (laModels in migratedDevices) {
            val deviceId = laModels.deviceId
            // Owned devices use CloudClient.instance, while secondary-user devices below use
            // CloudClient.euInstance, both with the Frankfurt environment.
            DeviceRepository.getInstance().updateEndpoint(deviceId, Environment.FrankfurtEnvironment, CloudClient.instance)
        }


        val googleHomeDevices = mutableListOf<DeviceMoshi>()
        for (laModels in ownedLaDevices) {
            val properties = laModels.properties
            val hasGoogleHomeKey = properties != null && (
                    properties.containsKey("google_home_current_user_id") ||
                            properties.containsKey("google_home_previous_user_id") ||
                            properties.containsKey("google_home_enable")
                    )
            if (hasGoogleHomeKey) {
                googleHomeDevices.add(laModels)
            }
        }

        for (laModels in googleHomeDevices) {
            val deviceId = laModels.deviceId

            val properties = laModels.properties
            // Each value may be null on its own when only some of the three keys are present.
            DeviceRepository.getInstance().updateGoogleHomeSettings(
                deviceId,
                properties?.get("google_home_current_user_id"),
                properties?.get("google_home_previous_user_id"),
                properties?.get("google_home_enable")
            )
        }

        val newSecondaryDevices = mutableListOf<DeviceMoshi>()
        for (euDeviceMoshi in filteredDevices) {
            val ownerId = euDeviceMoshi.ownerId
            val hasOwnerId = ownerId != null
            // The separate null check stops a null ownerId from matching a null secondary userId.
            val isCurrentSecondaryUser = ownerId == UserRepository.secondaryRepository.userId
            val hasPreferredEndpoint = euDeviceMoshi.properties?.containsKey("preferred_end_point") == true
            if (hasOwnerId && isCurrentSecondaryUser && !hasPreferredEndpoint) {
                newSecondaryDevices.add(euDeviceMoshi)
            }
        }

        for (secondaryDeviceMoshi in newSecondaryDevices) {
            val deviceId = secondaryDeviceMoshi.deviceId
            DeviceRepository.getInstance().updateEndpoint(deviceId, Environment.FrankfurtEnvironment, CloudClient.euInstance)
        }

        val remoteIds = DeviceRepository.getInstance().updatingDeviceIds
        // Cleared first so the shared collection holds only IDs found in this run.
        remoteIds.clear()
        for (frankEuDeviceMoshi in filteredDevices) {
            val deviceMoshi = ownedLaDevices.find { laDeviceMoshi ->
                laDeviceMoshi.deviceId == frankEuDeviceMoshi.deviceId
            }

            if (deviceMoshi != null) {
                val euVersion = frankEuDeviceMoshi.softwareVersion
                val laVersion = deviceMoshi.softwareVersion

                // Both versions must be known, the EU version must be at least 4.0.0, and the
                // leModels copy must be older; e.g. EU "4.1.0" with LE "3.9.0" is added, EU
                // "3.9.0" is not.
                if (euVersion != null && laVersion != null &&
                    !(VersionComparator.compare("4.0.0", euVersion) == ComparisonResult.DESCENDING) &&
                    (VersionComparator.compare(laVersion, euVersion) == ComparisonResult.ASCENDING)
                ) {
                    remoteIds.add(frankEuDeviceMoshi.deviceId)
                }
            }
        }

        // The result starts again from all of leModels, whatever it held before.
        result.clear()
        result.addAll(leModels)
        val finalResult = this.result
        // Keeps only EU devices whose deviceId is absent from leModels; map runs eagerly once per
        // device, marking it migrated for both users, selecting it and recording Frankfurt as its
        // endpoint.
        val newEuDevices = filteredDevices.filter { euModel ->
            !leModels.any { it.deviceId == euModel.deviceId }
        }.map { euModel ->
            UserRepository.primaryRepository.markDeviceMigrated(euModel.deviceId)
            UserRepository.secondaryRepository.markDeviceMigrated(euModel.deviceId)
            DeviceRepository.getInstance().selectedDeviceIds.add(euModel.deviceId)
            DeviceRepository.getInstance().deviceEndpoints.put(euModel.deviceId, Environment.FrankfurtEnvironment)
            euModel
        }

        finalResult.addAll(newEuDevices)
        return result
    }
}
