/*
 * A stand-in for the robot vacuum, for runs and tests on this machine: the house the stand-in
 * robot (StandInRobot) lives in, what it has seen of it, where it has cleaned, and its route
 * planning. Maps leave it in the robot's wire form (areaD.md §8): w·h bytes, row 0 the lowest
 * world y, RLE-compressed the way app.map2.RleDecoder reads them, then Base64.
 */
package standinrobot

import app.mqtt.model.SweepDirection
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.ArrayDeque
import java.util.Base64
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

internal class HouseMap {

    companion object {
        const val WIDTH = 100
        const val HEIGHT = 80
        const val RESOLUTION = 0.05
        const val ORIGIN_X = -2.5
        const val ORIGIN_Y = -2.0

        private const val OUTSIDE: Byte = 0
        private const val FLOOR: Byte = 1
        private const val WALL: Byte = 2

        // The robot's centre keeps this many cells from walls; it cleans this radius around it.
        private const val CLEARANCE = 2
        private const val BRUSH = 3
        private const val LANE_SPACING = 5
        private const val SENSOR_RANGE = 40

        private const val RLE_ESCAPE = 0xF5
        private const val RLE_SWAP = 0xF6
    }

    private val world = ByteArray(WIDTH * HEIGHT)
    private val roomOf = IntArray(WIDTH * HEIGHT)
    private val roomy = BooleanArray(WIDTH * HEIGHT)
    val known = BooleanArray(WIDTH * HEIGHT)
    val cleaned = BooleanArray(WIDTH * HEIGHT)
    // Virtual walls and no-go zones: the robot's centre never enters these cells.
    val blocked = BooleanArray(WIDTH * HEIGHT)

    val dockCell = index(12, 9)
    // The two doorways, as [x1, y1, x2, y2] in world units.
    val defaultDoors: List<DoubleArray> = listOf(
        doubleArrayOf(edgeX(51), edgeY(20), edgeX(51), edgeY(36)),
        doubleArrayOf(edgeX(65), edgeY(41), edgeX(81), edgeY(41))
    )

    init {
        // Three rooms: the left one with a table, two on the right, joined by two doorways.
        fill(5, 5, 94, 74, WALL)
        fill(7, 7, 92, 72, FLOOR)
        fill(50, 7, 51, 72, WALL)
        fill(50, 20, 51, 35, FLOOR)
        fill(52, 40, 92, 41, WALL)
        fill(65, 40, 80, 41, FLOOR)
        fill(20, 45, 27, 52, WALL)
        markRoom(7, 7, 49, 72, 1)
        markRoom(52, 7, 92, 39, 2)
        markRoom(52, 42, 92, 72, 3)
        for (c in 0 until WIDTH * HEIGHT) {
            val x = c % WIDTH
            val y = c / WIDTH
            var ok = world[c] == FLOOR
            for (dy in -CLEARANCE..CLEARANCE) for (dx in -CLEARANCE..CLEARANCE) {
                if (ok && world[index(x + dx, y + dy)] != FLOOR) ok = false
            }
            roomy[c] = ok
            known[c] = world[c] != OUTSIDE
        }
    }

    private fun fill(x0: Int, y0: Int, x1: Int, y1: Int, value: Byte) {
        for (y in y0..y1) for (x in x0..x1) world[index(x, y)] = value
    }

    private fun markRoom(x0: Int, y0: Int, x1: Int, y1: Int, id: Int) {
        for (y in y0..y1) for (x in x0..x1) if (world[index(x, y)] == FLOOR) roomOf[index(x, y)] = id
    }

    fun index(x: Int, y: Int) = y.coerceIn(0, HEIGHT - 1) * WIDTH + x.coerceIn(0, WIDTH - 1)

    private fun edgeX(x: Int) = ORIGIN_X + x * RESOLUTION
    private fun edgeY(y: Int) = ORIGIN_Y + y * RESOLUTION

    fun worldX(cell: Int) = ORIGIN_X + (cell % WIDTH + 0.5) * RESOLUTION
    fun worldY(cell: Int) = ORIGIN_Y + (cell / WIDTH + 0.5) * RESOLUTION

    fun cellAt(x: Double, y: Double) =
        index(((x - ORIGIN_X) / RESOLUTION).toInt(), ((y - ORIGIN_Y) / RESOLUTION).toInt())

    fun isFloor(cell: Int) = world[cell] == FLOOR

    fun passable(cell: Int) = roomy[cell] && known[cell] && !blocked[cell]

    fun roomIds(): List<Int> =
        (0 until WIDTH * HEIGHT).filter { known[it] && roomOf[it] != 0 }.map { roomOf[it] }.distinct().sorted()

    fun roomCells(ids: List<Int>) = BooleanArray(WIDTH * HEIGHT) { known[it] && roomOf[it] in ids }

    /** The cells of the square [half] cells each way around [centre]: a spot to clean. */
    fun square(centre: Int, half: Int) = BooleanArray(WIDTH * HEIGHT) {
        abs(it % WIDTH - centre % WIDTH) <= half && abs(it / WIDTH - centre / WIDTH) <= half
    }

    fun knownFloor() = BooleanArray(WIDTH * HEIGHT) { known[it] && world[it] == FLOOR }

    fun cleanedCount() = cleaned.count { it }

    /** Marks the floor under the brush as cleaned; with [area], only the floor of that area counts. */
    fun clean(cell: Int, area: BooleanArray?) {
        val cx = cell % WIDTH
        val cy = cell / WIDTH
        for (dy in -BRUSH..BRUSH) for (dx in -BRUSH..BRUSH) {
            val c = index(cx + dx, cy + dy)
            if (dx * dx + dy * dy <= BRUSH * BRUSH && world[c] == FLOOR && area?.get(c) != false) cleaned[c] = true
        }
    }

    /** What the lidar sees from this cell: rays stop at the first wall. True when anything new was seen. */
    fun reveal(cell: Int): Boolean {
        var changed = false
        val cx = cell % WIDTH + 0.5
        val cy = cell / WIDTH + 0.5
        for (degree in 0 until 360) {
            val angle = Math.toRadians(degree.toDouble())
            var r = 0.0
            while (r <= SENSOR_RANGE) {
                val x = (cx + r * cos(angle)).toInt()
                val y = (cy + r * sin(angle)).toInt()
                if (x !in 0 until WIDTH || y !in 0 until HEIGHT) break
                val c = index(x, y)
                if (!known[c] && world[c] != OUTSIDE) {
                    known[c] = true
                    changed = true
                }
                if (world[c] != FLOOR) break
                r += 0.5
            }
        }
        return changed
    }

    /** Forgets the map: only what the robot sees from where it stands stays known. */
    fun forget(cell: Int) {
        known.fill(false)
        cleaned.fill(false)
        reveal(cell)
    }

    /**
     * Shortest 4-connected way over passable cells from [from] (left out) to the first cell that
     * [goal] accepts (included); empty when [from] is one, null when none can be reached.
     */
    fun route(from: Int, goal: (Int) -> Boolean): List<Int>? {
        if (goal(from)) return emptyList()
        val previous = IntArray(WIDTH * HEIGHT) { -1 }
        previous[from] = from
        val queue = ArrayDeque<Int>()
        queue.add(from)
        while (queue.isNotEmpty()) {
            val c = queue.poll()
            val x = c % WIDTH
            val y = c / WIDTH
            for ((nx, ny) in arrayOf(x + 1 to y, x - 1 to y, x to y + 1, x to y - 1)) {
                if (nx !in 0 until WIDTH || ny !in 0 until HEIGHT) continue
                val n = index(nx, ny)
                if (previous[n] != -1 || !passable(n)) continue
                previous[n] = c
                if (goal(n)) {
                    val path = ArrayList<Int>()
                    var at = n
                    while (at != from) {
                        path.add(at)
                        at = previous[at]
                    }
                    path.reverse()
                    return path
                }
                queue.add(n)
            }
        }
        return null
    }

    fun route(from: Int, to: Int): List<Int>? = route(from) { it == to }

    /** The nearest spot from which unknown floor can be seen, for exploring. */
    fun routeToFrontier(from: Int): List<Int>? = route(from) { c ->
        val x = c % WIDTH
        val y = c / WIDTH
        !known[index(x + 1, y)] || !known[index(x - 1, y)] || !known[index(x, y + 1)] || !known[index(x, y - 1)]
    }

    /**
     * A back-and-forth path over the passable cells of [target], lanes along x (horizontal) or
     * y (vertical) or both (net), starting at [from]. Lanes that can't be reached are left out.
     */
    fun coverage(target: BooleanArray, direction: SweepDirection, from: Int): List<Int> {
        val path = ArrayList<Int>()
        var at = from
        val passes = when (direction) {
            SweepDirection.HORIZONTAL -> listOf(false)
            SweepDirection.VERTICAL -> listOf(true)
            SweepDirection.NET -> listOf(false, true)
        }
        for (vertical in passes) {
            for (lane in lanes(target, vertical)) {
                val way = route(at, lane.first()) ?: continue
                path.addAll(way)
                path.addAll(lane.drop(1))
                at = lane.last()
            }
        }
        return path
    }

    private fun lanes(target: BooleanArray, vertical: Boolean): List<List<Int>> {
        fun cell(along: Int, across: Int) = if (vertical) index(across, along) else index(along, across)
        val alongSize = if (vertical) HEIGHT else WIDTH
        val acrossSize = if (vertical) WIDTH else HEIGHT
        val usedLines = (0 until acrossSize).filter { line ->
            (0 until alongSize).any { val c = cell(it, line); target[c] && passable(c) }
        }
        if (usedLines.isEmpty()) return emptyList()
        val lines = (usedLines.first()..usedLines.last() step LANE_SPACING).toMutableList()
        if (usedLines.last() - lines.last() > BRUSH) lines.add(usedLines.last())
        val result = ArrayList<List<Int>>()
        lines.forEachIndexed { number, line ->
            val runs = ArrayList<ArrayList<Int>>()
            var run = ArrayList<Int>()
            for (along in 0 until alongSize) {
                val c = cell(along, line)
                if (target[c] && passable(c)) {
                    run.add(c)
                } else if (run.isNotEmpty()) {
                    runs.add(run)
                    run = ArrayList()
                }
            }
            if (run.isNotEmpty()) runs.add(run)
            if (number % 2 == 1) {
                runs.reverse()
                runs.forEach { it.reverse() }
            }
            result.addAll(runs)
        }
        return result
    }

    /** Along the walls of each known room: the loop through the corners of its passable part. */
    fun edgePath(from: Int): List<Int> {
        val path = ArrayList<Int>()
        var at = from
        for (id in roomIds()) {
            val cells = (0 until WIDTH * HEIGHT).filter { roomOf[it] == id && passable(it) }
            if (cells.isEmpty()) continue
            val x0 = cells.minOf { it % WIDTH }
            val x1 = cells.maxOf { it % WIDTH }
            val y0 = cells.minOf { it / WIDTH }
            val y1 = cells.maxOf { it / WIDTH }
            val corners = listOf(index(x0, y0), index(x1, y0), index(x1, y1), index(x0, y1), index(x0, y0))
            for (corner in corners) {
                // A corner cut off (by furniture or a no-go zone) is reached as near as the floor allows.
                val target = if (passable(corner)) corner else cells.minByOrNull { distance(it, corner) } ?: continue
                val way = route(at, target) ?: continue
                path.addAll(way)
                at = target
            }
        }
        return path
    }

    private fun distance(a: Int, b: Int) = abs(a % WIDTH - b % WIDTH) + abs(a / WIDTH - b / WIDTH)

    /** Cells whose centre lies inside the polygon [points] (world x, y pairs). */
    fun inside(points: List<DoubleArray>): BooleanArray = BooleanArray(WIDTH * HEIGHT) { c ->
        val px = worldX(c)
        val py = worldY(c)
        var inside = false
        var j = points.size - 1
        for (i in points.indices) {
            val (xi, yi) = points[i][0] to points[i][1]
            val (xj, yj) = points[j][0] to points[j][1]
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        inside
    }

    /** The cells a virtual wall [x1, y1, x2, y2] runs through, with no diagonal gaps. */
    fun lineCells(line: DoubleArray): List<Int> {
        val cells = ArrayList<Int>()
        val steps = (hypot(line[2] - line[0], line[3] - line[1]) / RESOLUTION * 2).toInt() + 1
        for (i in 0..steps) {
            val c = cellAt(line[0] + (line[2] - line[0]) * i / steps, line[1] + (line[3] - line[1]) * i / steps)
            val last = cells.lastOrNull()
            if (last == c) continue
            // A diagonal step gets the corner cell too, so a 4-connected way can't slip through.
            if (last != null && last % WIDTH != c % WIDTH && last / WIDTH != c / WIDTH) cells.add(index(c % WIDTH, last / WIDTH))
            cells.add(c)
        }
        return cells
    }

    /** The centre of a room's known floor, in world units. */
    fun roomCentre(id: Int): DoubleArray {
        val cells = (0 until WIDTH * HEIGHT).filter { known[it] && roomOf[it] == id }
        if (cells.isEmpty()) return doubleArrayOf(Double.NaN, Double.NaN)
        return doubleArrayOf(cells.sumOf { worldX(it) } / cells.size, cells.sumOf { worldY(it) } / cells.size)
    }

    /** 0 unknown, 1 free, 255 obstacle: the explore map. */
    fun exploreMap() = mapJson { c -> if (!known[c]) 0 else if (world[c] == FLOOR) 1 else 255 }

    /** 0x10 where cleaned: the sweep map. */
    fun sweepMap() = mapJson { c -> if (cleaned[c]) 0x10 else 0 }

    /** Each known floor cell holds its room id: the rooms ("dyeing") map. */
    fun roomMap() = mapJson { c -> if (known[c] && world[c] == FLOOR) roomOf[c] else 0 }

    private fun mapJson(value: (Int) -> Int): JSONObject {
        val data = ByteArray(WIDTH * HEIGHT) { value(it).toByte() }
        return JSONObject().apply {
            put("real_x", ORIGIN_X)
            put("real_y", ORIGIN_Y)
            put("dimension_x", WIDTH)
            put("dimension_y", HEIGHT)
            put("resolution", RESOLUTION)
            put("map_data", Base64.getEncoder().encodeToString(rle(data)))
        }
    }

    /** "RLE", escape, swap, the length as 4 big-endian bytes, then every run as escape, count, value. */
    private fun rle(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        out.write('R'.code)
        out.write('L'.code)
        out.write('E'.code)
        out.write(RLE_ESCAPE)
        out.write(RLE_SWAP)
        for (shift in intArrayOf(24, 16, 8, 0)) out.write(data.size shr shift and 0xFF)
        var i = 0
        while (i < data.size) {
            var count = 1
            while (i + count < data.size && count < 255 && data[i + count] == data[i]) count++
            out.write(RLE_ESCAPE)
            out.write(count)
            out.write(data[i].toInt() and 0xFF)
            i += count
        }
        return out.toByteArray()
    }
}
