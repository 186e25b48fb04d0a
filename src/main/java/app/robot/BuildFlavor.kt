package app.robot

class BuildFlavor private constructor() {
    companion object {
        /**
         * The holder object creates the single instance once, on first access.
         */
        val instance: BuildFlavor by lazy { InstanceHolder.getInstance() }

        private object InstanceHolder {
            private val instance = BuildFlavor()

            fun getInstance() = instance
        }
    }

    /**
     * Writable only inside this class; when true, Sentry events are dropped before sending.
     */
    var isDebugEnabled = false
        private set

    /**
     * Fixed at construction from the literal "taldabexDomestic"; every is* check compares against
     * this value.
     */
    val flavor: RobotBrand = RobotBrand.finder.find("taldabexDomestic")

    /**
     * ROBOHOME and any brand not listed map to "RoboHome". This name is sent to CloudClient and
     * prefixes the Sentry release.
     */
    val flavorName: String
        get() {
            return when (flavor) {
                RobotBrand.TALDABEX -> "Taldabex"
                RobotBrand.JDLAM -> "JdSelected"
                RobotBrand.BANGGOOD -> "BlitzWolf"
                RobotBrand.TESLA -> "TESLARSiQ5"
                RobotBrand.OPOVE -> "OPOVE"
                RobotBrand.BEBOT -> "Bebot"
                RobotBrand.TOCMOC -> "Tocmoc"
                RobotBrand.ZOOZEE -> "Zoozee"
                RobotBrand.SUMEC -> "Sumec"
                RobotBrand.KACOTBOR -> "Kacotbor"
                RobotBrand.ZELMER -> "Zelmer"
                RobotBrand.TRISA -> "Trisa"
                RobotBrand.TAKEONE -> "TakeOne"
                else -> "RoboHome"
            }
        }

    val isRobohome: Boolean
        get() = flavor == RobotBrand.ROBOHOME

    val isTaldabex: Boolean
        get() = flavor == RobotBrand.TALDABEX

    val isJdLam: Boolean
        get() = flavor == RobotBrand.JDLAM

    val isBanggood: Boolean
        get() = flavor == RobotBrand.BANGGOOD

    val isTesla: Boolean
        get() = flavor == RobotBrand.TESLA

    val isTocmoc: Boolean
        get() = flavor == RobotBrand.TOCMOC

    val isOpove: Boolean
        get() = flavor == RobotBrand.OPOVE

    private val isBebot: Boolean
        get() = flavor == RobotBrand.BEBOT

    val isZoozee: Boolean
        get() = flavor == RobotBrand.ZOOZEE

    val isSumec: Boolean
        get() = flavor == RobotBrand.SUMEC

    val isKacotbor: Boolean
        get() = flavor == RobotBrand.KACOTBOR

    val isTrisa: Boolean
        get() = flavor == RobotBrand.TRISA

    val isZelmer: Boolean
        get() = flavor == RobotBrand.ZELMER

    val isTakeone: Boolean
        get() = flavor == RobotBrand.TAKEONE

    val isLegacyModel: Boolean
        get() = isBanggood || isTesla || isOpove || isBebot || isTocmoc || isZoozee || isSumec || isKacotbor || isZelmer || isTesla || isTakeone

    val isOwnBrand: Boolean
        get() = isRobohome || isTaldabex || isJdLam

    val isSpecialModel: Boolean
        get() = isTaldabex || isTrisa || isZoozee

    /**
     * Despite the name, also true for ZOOZEE, unlike the check below.
     */
    val isTaldabexOrRobohome: Boolean
        get() = isTaldabex || isRobohome || isZoozee

    val isTaldabexOrRobohomeOrTesla: Boolean
        get() = flavor == RobotBrand.TALDABEX || flavor == RobotBrand.ROBOHOME || flavor == RobotBrand.TESLA

    /**
     * Same brands as isLegacyModel plus TRISA.
     */
    val isCommonModel: Boolean
        get() = isBanggood || isTesla || isTocmoc || isOpove || isBebot || isZoozee || isSumec || isKacotbor || isZelmer || isTrisa || isTakeone

    /**
     * Brands not listed here, including any added later, count as unsupported.
     */
    val isSupportedModel: Boolean
        get() = when (flavor) {
            RobotBrand.TALDABEX,
            RobotBrand.JDLAM,
            RobotBrand.BANGGOOD,
            RobotBrand.TESLA,
            RobotBrand.BEBOT,
            RobotBrand.OPOVE,
            RobotBrand.ROBOHOME,
            RobotBrand.TOCMOC,
            RobotBrand.ZOOZEE,
            RobotBrand.SUMEC,
            RobotBrand.KACOTBOR,
            RobotBrand.TRISA,
            RobotBrand.ZELMER,
            RobotBrand.TAKEONE -> true
            else -> false
        }

    /**
     * The literal contains "domestic", so this is always true and isGoogle always false.
     */
    val isDomestic
        get() = "taldabexDomestic".lowercase().contains("domestic")

    val isGoogle
        get() = "taldabexDomestic".lowercase().contains("google")

    val isNotRobohome
        get() = !isRobohome

    /**
     * Always true, so initSentry never returns early and reports "production".
     */
    val isReady
        get() = true
}
