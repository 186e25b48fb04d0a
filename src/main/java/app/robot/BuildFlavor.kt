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

        // The same single instance under the other names its callers use.
        val instanceLazy: BuildFlavor
            get() = instance

        @JvmName("instanceOf")
        fun getInstance(): BuildFlavor = instance

        @JvmName("instanceLazyOf")
        fun getInstanceLazy(): BuildFlavor = instance

        fun instance(): BuildFlavor = instance

        fun get(): BuildFlavor = instance

        fun current(): BuildFlavor = instance

        fun cur(): BuildFlavor = instance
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
    val flavor: RobotBrand = RobotBrand.fromName("taldabexDomestic")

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
     * Build kinds, read from the flavor literal as isDomestic and isGoogle are.
     */
    val isOverseas
        get() = !isDomestic

    val isEuropean
        get() = "taldabexDomestic".lowercase().contains("europe")

    val isAmerican
        get() = "taldabexDomestic".lowercase().contains("america")

    val isInternationalBuild
        get() = isOverseas

    val isEnglishBuild
        get() = "taldabexDomestic".lowercase().contains("english")

    val isWhiteBackgroundBrand
        get() = "taldabexDomestic".lowercase().contains("white")

    /**
     * Google builds follow the phone's language instead of the language chosen in the app.
     */
    val usesSystemLocale
        get() = isGoogle

    val followsSystemLanguage
        get() = usesSystemLocale

    val isSystemLocaleBuild
        get() = usesSystemLocale

    val usesImperialUnits
        get() = isAmerican

    /**
     * TALDABEX opens HomeActivity; the other brands open the device center.
     */
    val hasHomeScreen
        get() = isTaldabex

    val isHomeFlavor
        get() = hasHomeScreen

    val isMainFlavor
        get() = hasHomeScreen

    val isPrimaryFlavor
        get() = hasHomeScreen

    /**
     * The brands other than the own ones ship this app under their name.
     */
    val isOemFlavor
        get() = isCommonModel

    val isOemBuild
        get() = isOemFlavor

    val isOemBrand
        get() = isOemFlavor

    /**
     * JD Selected is the partner's label among the own brands.
     */
    val isPartnerFlavor
        get() = isJdLam

    val isPartnerBuild
        get() = isPartnerFlavor

    /**
     * Banggood sells the robots as BlitzWolf.
     */
    val isResellerFlavor
        get() = isBanggood

    val isResellerBuild
        get() = isResellerFlavor

    val isResellerBrand
        get() = isResellerFlavor

    val isRetailFlavor
        get() = isResellerFlavor

    /**
     * The first-use guides exist for TALDABEX's screens.
     */
    val isGuideSupported
        get() = isTaldabex

    /**
     * HelpActivity has help pages for every supported brand.
     */
    val isHelpHidden
        get() = !isSupportedModel

    val isContactOnlyBrand
        get() = isHelpHidden

    /**
     * Theme variants, read from the flavor literal like the build kinds above. The alternate theme
     * is the green one (SmartDoorView draws it in the same green).
     */
    val isGreenTheme
        get() = "taldabexDomestic".lowercase().contains("green")

    val isOrangeTheme
        get() = "taldabexDomestic".lowercase().contains("orange")

    val isGreenBrand
        get() = isGreenTheme

    val isOrangeBrand
        get() = isOrangeTheme

    val isAlternateTheme
        get() = isGreenTheme

    val isWhiteTheme
        get() = isWhiteBackgroundBrand

    val useWhiteMapBackground
        get() = isWhiteBackgroundBrand

    val hasExtendedSweepCount
        get() = "taldabexDomestic".lowercase().contains("extended")

    fun isGrayTextStyle() = "taldabexDomestic".lowercase().contains("gray")

    fun isRedTextStyle() = "taldabexDomestic".lowercase().contains("red")

    fun hasReadStateIcons() = "taldabexDomestic".lowercase().contains("readstate")

    val isLimitedEdition
        get() = "taldabexDomestic".lowercase().contains("limited")

    val useManualControlActivity
        get() = "taldabexDomestic".lowercase().contains("manualcontrol")

    // Each first-use guide of the device screen exists where the guides do.
    fun isGuideFlavor() = isGuideSupported

    fun isVirtualWallGuideSupported() = isGuideSupported

    fun isManualControlGuideSupported() = isGuideSupported

    fun isDrawGuideSupported() = isGuideSupported

    fun supportsGuide() = isGuideSupported

    /**
     * Test mode is the debug build, as for Sentry above.
     */
    val isTestMode
        get() = isDebugEnabled

    /**
     * The own brands ship under their own name.
     */
    val isBrandedBuild
        get() = isOwnBrand

    /**
     * Always true, so initSentry never returns early and reports "production".
     */
    val isReady
        get() = true
}
