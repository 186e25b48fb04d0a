package app.map2

/**
 * The map's point type under the name its callers import; the same class as [MapPoint].
 */
typealias PointF = MapPoint
