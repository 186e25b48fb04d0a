package environment

/**
 * Sealed, so a when over environments needs only these two object cases.
 */
sealed interface Environment2 {
    val name: String
    val realmName: String

    object LegacyEnvironment : Environment2 {
        override val name: String
            get() = "legacy"
        override val realmName: String
            get() = "robohome.realm"
    }

    object FrankfurtEnvironment : Environment2 {
        override val name: String
            get() = "frankfurt"
        override val realmName: String
            get() = "frankfurt.realm"
    }
}
