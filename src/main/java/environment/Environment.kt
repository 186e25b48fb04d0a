/*
 * Defines named environments, each giving an identifier and the Realm database file it uses; for
 * example, frankfurt stores its data in frankfurt.realm.
 */
package environment

sealed interface Environment {
    val name: String
    val realmName: String

    object LegacyEnvironment : Environment {
        override val name: String
            get() = "legacy"
        override val realmName: String
            get() = "robohome.realm"
    }

    object FrankfurtEnvironment : Environment {
        override val name: String
            get() = "frankfurt"
        override val realmName: String
            get() = "frankfurt.realm"
    }
}
