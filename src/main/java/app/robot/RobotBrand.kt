/*
 * Maps a free-form device name to a RobotBrand by case-insensitive substring match, checked in a
 * fixed order, with ROBOHOME as the fallback.
 */
package app.robot

/**
 * Enum class for robot brands.
 */
enum class RobotBrand {
    /**
     * ROBOHOME has no substring check in fromName and is returned only as the fallback.
     */
    ROBOHOME,
    TALDABEX,
    JDLAM,
    BANGGOOD,
    TESLA,
    OPOVE,
    BEBOT,
    TOCMOC,
    ZOOZEE,
    SUMEC,
    KACOTBOR,
    ZELMER,
    TRISA,
    TAKEONE;
    
    companion object Finder {
        /**
         * Finds the brand whose name is contained in the given name, falling back to ROBOHOME.
         */
        fun fromName(name: String): RobotBrand {
            // Branches are tried top to bottom, so a name holding two brand words gets the earlier
            // one: "Tesla Zelmer X" gives TESLA. A name matching nothing, such as an empty one,
            // gives ROBOHOME.
            return when {
                name.lowercase().contains("taldabex") -> TALDABEX
                name.lowercase().contains("jdlam") -> JDLAM
                name.lowercase().contains("banggood")-> BANGGOOD
                name.lowercase().contains("tesla") -> TESLA
                name.lowercase().contains("opove") -> OPOVE
                name.lowercase().contains("bebot") -> BEBOT
                name.lowercase().contains("tocmoc") -> TOCMOC
                name.lowercase().contains("zoozee") -> ZOOZEE
                name.lowercase().contains("sumec") -> SUMEC
                name.lowercase().contains("kacotbor") -> KACOTBOR
                name.lowercase().contains("trisa") -> TRISA
                name.lowercase().contains("zelmer") -> ZELMER
                name.lowercase().contains("takeone")-> TAKEONE
                else -> ROBOHOME
            }
        }
    }
}
