/*
 * Orders two version strings by parsing each into major, minor, patch and build numbers and
 * comparing them field by field. ASCENDING means latest is higher than current, and DESCENDING
 * means it is lower.
 */
package app.version

import com.dorrinia.android.common_models.utils.ComparisonResult

object VersionComparator {
    fun compare(
        current: String,
        latest: String
    ): ComparisonResult {
        // Transform input version into structured values
        val lv = VersionParts(latest)
        val cv = VersionParts(current)
        // Compare in following order: major and minor, patch and finally if available, build versions
        return if (lv.major == cv.major && lv.minor == cv.minor && lv.patch == cv.patch && lv.build == cv.build) {
            ComparisonResult.SAME
        } else if (lv.major > cv.major) {
            ComparisonResult.ASCENDING
        } else if (lv.major < cv.major) {
            ComparisonResult.DESCENDING
        } else if (lv.minor > cv.minor) {
            ComparisonResult.ASCENDING
        } else if (lv.minor < cv.minor) {
            ComparisonResult.DESCENDING
        } else if (lv.patch > cv.patch) {
            ComparisonResult.ASCENDING
        } else if (lv.patch < cv.patch) {
            ComparisonResult.DESCENDING
        } else if (lv.build > cv.build) {
            ComparisonResult.ASCENDING
        } else if (lv.build < cv.build) {
            ComparisonResult.DESCENDING
        } else {
            ComparisonResult.SAME
        }
    }
}
