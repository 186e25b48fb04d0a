/*
 * Holds one row's title and description, which anyone can read but only the constructors can set.
 */
package app.lanteto

class ShareItem {
    var typeName: String? = null
        private set
    var desc: String? = null
        private set

    constructor(typeName: String, desc: String) {
        this.typeName = typeName
        this.desc = desc
    }

    constructor()
}
