package app.version

/**
 * For example, "1.2.3_45" gives 1, 2, 3 and 45, and "1.2" or "1.2.x" gives -1, -1, -1 with build
 * 0.
 */
internal class VersionParts(version: String) {
    val major: Int
    val minor: Int
    val patch: Int
    val build: Int

    init {
        // Split on underscore
        val components = version.split("_")
        if (components.isNotEmpty()) {
            // First part is expected to be major, minor and patch versions, split with .
            val subVersions = components[0].split(".")
            // Major, minor and patch must all be numeric, otherwise the version is treated as invalid
            if (subVersions.size == 3 && subVersions[0].toIntOrNull() != null && subVersions[1].toIntOrNull() != null && subVersions[2].toIntOrNull() != null) {
                major = subVersions[0].toInt()
                minor = subVersions[1].toInt()
                patch = subVersions[2].toInt()
            } else {
                major = -1
                minor = -1
                patch = -1
            }
            // Second part, if set and correct, is expected to be build version
            build = if (components.size >= 2 && components[1].toIntOrNull() != null) {
                components[1].toInt()
            } else {
                0
            }
        } else {
            major = -1
            minor = -1
            patch = -1
            build = 0
        }
    }
}
