package app.activity

/**
 * Temporary key-value store; a value is removed when it is taken.
 */
object ExtraStore {

  private val store = HashMap<String, Any>()

  /**
   * Not synchronized. A missing key, or a second take, returns null.
   */
  fun take(key: String): Any? {
    return store.remove(key)
  }

  fun put(key: String, value: Any) {
    store[key] = value
  }
}
