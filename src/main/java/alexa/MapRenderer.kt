/*
 * Turns the robot's map data into one portrait 2400×3200 bitmap by painting separate layers and
 * stacking them. The public entry point, compose, renders the base occupancy grid with the robot
 * marker, optionally a second map aligned to the first, then cleaning regions, line segments and
 * the travelled path. Every layer repeats the same fit: the cell bounds of mapDataCache are scaled
 * uniformly into a 3200×2400 (landscape) or 2400×3200 (portrait) frame, centred on the slack axis,
 * and landscape layers are rotated 90° so all layers stack at (0,0). The companion's scale field
 * is written by compose before renderBaseMap reads it to size the marker.
 */
package alexa

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.util.TypedValue
import app.context.UserRepository
import logging.Logger
import app.map2.Line
import app.map2.MapCanvas
import app.map2.PointF
import app.map2.Pose
import app.mqtt.model.RegionMqttModel
import app.mqtt.model.RegionType
import app.robot.BuildFlavor
import com.dorrinia.android.robohome.BaseApplication
import com.dorrinia.android.robohome.views.controls.map_view.MapTileView
import kotlin.math.abs

/**
 * Has no instance state; all rendering lives in the companion object Composer and is called as
 * MapRenderer.compose.
 */
class MapRenderer {
    companion object Composer {
        /**
         * Reference pixel size that the robot marker is drawn at 1:1 against; compose overwrites
         * it with 4dp in pixels on every call (8 at a density of 2.0), and the value is shared by
         * all calls.
         */
        private var scale = 8f

        /**
         * Draws the occupancy grid of mapDataCache, stretched to fill the frame, plus the robot
         * marker at pose when pose is non-null. Returns null for a null map or zero-width or
         * zero-height bounds; otherwise the result is always 2400×3200 because landscape output is
         * rotated.
         */
        private fun renderBaseMap(
            context: Context, mapDataCache: MapCanvas?, pose: Pose?
        ): Bitmap? {
            if (mapDataCache == null) {
                return null
            }

            // The marker image comes from the user's stored bytes; decodeByteArray returns null
            // for bytes it cannot decode, which falls through to the built-in resource below.
            val buffer = UserRepository.getInstance().signature
            var signature: Bitmap? = if (buffer != null) {
                BitmapFactory.decodeByteArray(buffer, 0, buffer.size)
            } else {
                null
            }
            if (signature == null) {
                signature = BitmapFactory.decodeResource(
                    context.resources, R.mipmap.activity_device_state_charging
                )
            }

            // Cell-space rectangle of the occupied area; its left/top are subtracted from every
            // cell coordinate so the grid starts at pixel origin of the frame.
            val occupancyRect = mapDataCache.toRect(mapDataCache.bounds)
            val fields = mapDataCache.readField(occupancyRect)

            // Guards the ratio and scale divisions below against a zero denominator.
            if (occupancyRect.width() == 0) return null
            if (occupancyRect.height() == 0) return null

            val ratio = 1.3
            // Example: 400×200 cells gives 2.0 > 1.3, so landscape; 300×300 gives 1.0, so
            // portrait. Maps up to 30% wider than tall still use the portrait frame.
            val landscape = occupancyRect.width().toFloat() / occupancyRect.height() > ratio

            val targetWidth: Float
            val targetHeight: Float
            if (landscape) {
                targetWidth = 3200f
                targetHeight = 2400f
            } else {
                targetWidth = 2400f
                targetHeight = 3200f
            }

            // Fit-to-frame: the smaller of the two axis scales keeps the whole grid visible. For
            // 400×200 in 3200×2400, scale = 8 and scale2 = 12, so 8 is kept and the grid fills the
            // width.
            var scale = targetWidth / occupancyRect.width()
            val scale2 = targetHeight / occupancyRect.height()

            var originX: Int
            var originY: Int
            val canvasBitmap: Bitmap
            // Only the slack axis gets a centring offset. Example 100×200 cells in 2400×3200:
            // scale 24 > scale2 16, so scale = 16 and originX = (2400 − 1600) / 2 = 400. For
            // 400×200 in landscape the else branch gives originY = (2400 − 1600) / 2 = 400.
            if (scale > scale2) {
                scale = scale2

                originX = ((targetWidth - occupancyRect.width() * scale) / 2).toInt()
                originY = 0
            } else {
                originX = 0
                originY =
                    ((targetHeight - occupancyRect.height() * scale) / 2).toInt()
            }
            if (landscape) {
                canvasBitmap = Bitmap.createBitmap(
                    targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888
                )
            } else {
                canvasBitmap = Bitmap.createBitmap(
                    targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888
                )
            }
            // The occupancy bitmap has one pixel per cell; the drawBitmap below stretches it by
            // scale.
            val mapBitmap = MapTileView.TileRenderer.renderOccupancy(
                fields,
                Point(occupancyRect.width(), occupancyRect.height())
            )
            val canvas = Canvas(canvasBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            // Without bitmap filtering the upscaled cells keep hard edges instead of being
            // blurred.
            paint.isFilterBitmap = false
            // Maps the whole cell-sized bitmap into the fitted destination rectangle starting at
            // the centring origin; the right/bottom edges are truncated to Int.
            canvas.drawBitmap(
                mapBitmap, Rect(
                    0, 0, occupancyRect.width(), occupancyRect.height()
                ), Rect(
                    originX,
                    originY,
                    (originX + occupancyRect.width() * scale).toInt(),
                    (originY + occupancyRect.height() * scale).toInt()
                ), paint
            )

            if (pose != null) {
                // Negated bounds origin, so a cell at occupancyRect.left lands at x = originX.
                val offsetX = -occupancyRect.left.toFloat()
                val offsetY = -occupancyRect.top.toFloat()

                val pointF = PointF(pose.x, pose.y)
                // The pose is converted from world units to the same cell grid the occupancy
                // bitmap uses.
                val point = mapDataCache.worldToCell(
                    pointF.xCoordinate,
                    pointF.yCoordinate
                )

                val matrix = Matrix()
                // The marker grows with the fit scale relative to the reference size: local scale
                // 12 against a reference of 8 gives factor 1.5, so a 40 px marker becomes 60 px.
                // The local scale shadows the field, hence the qualified name.
                matrix.postScale(
                    (scale / MapRenderer.scale), (scale / MapRenderer.scale)
                )

                // Creates a resized copy with the scale matrix applied and filtering on, leaving
                // the decoded marker untouched.
                val targetSignature = Bitmap.createBitmap(
                    signature!!, 0, 0, signature.width, signature.height, matrix, true
                )

                // Centres the marker on the pose cell. Example: cell (60,40), bounds left 10 and
                // top 20, scale 8, origin (0,400), 32×32 marker → x = 50·8 − 16 = 384, y = 20·8 +
                // 400 − 16 = 544.
                val newX =
                    (point.xCoordinate + offsetX) * scale + originX - targetSignature.width / 2
                val newY =
                    (point.yCoordinate + offsetY) * scale + originY - targetSignature.height / 2

                canvas.drawBitmap(targetSignature, newX, newY, paint)
            }

            if (landscape) {
                // Rotating the 3200×2400 landscape frame gives 2400×3200, matching the portrait
                // layers and the final canvas in compose.
                return rotateBitmap(canvasBitmap, 90)
            } else {
                return canvasBitmap
            }
        }

        /**
         * Builds the full map image. The base layer is required, and a null base makes the whole
         * result null. The second map is drawn only when canvasNeedsUpdate is true and mapData is
         * non-null, and the other layers are drawn only when their inputs are non-empty. Every
         * layer is positioned from the bounds of mapDataCache, so all overlays line up with the
         * base.
         */
        fun compose(
            context: Context,
            mapDataCache: MapCanvas,
            mapData: MapCanvas?,
            pose: Pose?,
            translatedPositionSet: ArrayList<Line>?,
            areasToClean: List<RegionMqttModel>?,
            recentPositions: ArrayList<PointF>?,
            all: Boolean,
            indexHashMap: HashMap<Int, Int>?,
            canvasNeedsUpdate: Boolean
        ): Bitmap? {
            // Must run before renderBaseMap, which divides by this value to size the robot marker.
            MapRenderer.scale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                4f,
                context.resources.displayMetrics
            )
            var baseCache = renderBaseMap(context, mapDataCache, pose)
            if (baseCache == null) {
                return null
            }
            var cache: Bitmap? = null
            if (canvasNeedsUpdate && mapData != null) {
                // Repeats the base layer's orientation and fit computation so the second map uses
                // exactly the same scale and centring origin. The orientation is always taken from
                // mapDataCache, not mapData.
                val occupancyRect = mapDataCache.toRect(mapDataCache.bounds)
                val landscape =
                    occupancyRect.width().toFloat() / occupancyRect.height() > 1.3
                val scale: Float
                val targetWidth: Float
                val targetHeight: Float
                val relativeX: Float
                val relativeY: Float
                if (landscape) {
                    targetWidth = 3200f
                    targetHeight = 2400f

                    val scale1 = targetWidth / occupancyRect.width()
                    val scale2 = targetHeight / occupancyRect.height()

                    var originX: Float
                    var originY: Float
                    if (scale1 > scale2) {
                        scale = scale2
                        originX = (targetWidth - occupancyRect.width() * scale) / 2
                        originY = 0f
                    } else {
                        scale = scale1
                        originX = 0f
                        originY =
                            (targetHeight - occupancyRect.height() * scale) / 2
                    }
                    relativeX = originX
                    relativeY = originY
                } else {
                    targetWidth = 2400f
                    targetHeight = 3200f

                    val scale1 = targetWidth / occupancyRect.width()
                    val scale2 = targetHeight / occupancyRect.height()

                    var originX: Float
                    var originY: Float
                    if (scale1 > scale2) {
                        scale = scale2
                        originX = (targetWidth - occupancyRect.width() * scale) / 2
                        originY = 0f
                    } else {
                        scale = scale1
                        originX = 0f
                        originY =
                            (targetHeight - occupancyRect.height() * scale) / 2
                    }
                    relativeX = originX
                    relativeY = originY
                }

                // The world origin (0,0) is located in each map's cell grid, relative to that
                // map's field corner. The difference tells how far apart the two grids' corners
                // are in cells.
                var point1 = mapDataCache.worldToCell(0f, 0f)
                var point2 = mapData.worldToCell(0f, 0f)
                var t1 = PointF(
                    point1.xCoordinate - mapDataCache.field.left,
                    point1.yCoordinate - mapDataCache.field.top
                )
                var t2 = PointF(
                    point2.xCoordinate - mapData.field.left,
                    point2.yCoordinate - mapData.field.top
                )
                var diffX = t1.xCoordinate - t2.xCoordinate
                var diffY = t1.yCoordinate - t2.yCoordinate

                // Shifts the second map so that world origin falls on the same pixel as in the
                // base layer. Example: t1 = (50,30), t2 = (45,30), scale 8, relativeX 0 → offsetX
                // = 40 px, offsetY = relativeY.
                val offsetX = relativeX + diffX * scale
                val offsetY = relativeY + diffY * scale

                // renderMap takes this scale and offset instead of computing its own fit, because
                // it must match mapDataCache rather than mapData's own bounds.
                cache = renderMap(
                    mapData, indexHashMap, landscape, scale, offsetX.toInt(), offsetY.toInt()
                )
            }

            // Each overlay gets its own transparent full-frame bitmap and returns null when it has
            // nothing to draw.
            var zonesCache: Bitmap? = renderZones(
                mapDataCache, areasToClean, all
            )
            var lineCache: Bitmap? = renderLines(
                mapDataCache, translatedPositionSet
            )
            var pathCache: Bitmap? = renderPath(mapDataCache, recentPositions)

            // Fixed portrait size; this matches every layer because landscape layers were rotated
            // to 2400×3200.
            val bitmap = Bitmap.createBitmap(
                2400, 3200, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = false
            // Draw order sets stacking: base grid and marker, then the second map, then regions,
            // lines and path on top. All are drawn at (0,0) since they share the frame size.
            canvas.drawBitmap(baseCache, 0f, 0f, paint)
            if (cache != null && mapData != null) canvas.drawBitmap(
                cache,
                0f,
                0f,
                paint
            )
            
            if (zonesCache != null) canvas.drawBitmap(zonesCache, 0f, 0f, paint)
            if (lineCache != null) canvas.drawBitmap(lineCache, 0f, 0f, paint)
            if (pathCache != null) canvas.drawBitmap(pathCache, 0f, 0f, paint)
            
            return bitmap
        }

        /**
         * Draws cleaning regions as outlined, translucently filled quadrilaterals in the same
         * fitted frame as the base layer. Returns null for a null or empty list or a zero-sized
         * map.
         */
        private fun renderZones(
            mapDataCache: MapCanvas, areasToClean: List<RegionMqttModel>?, all: Boolean
        ): Bitmap? {
            if (areasToClean == null) {
                return null
            }
            if (areasToClean.isEmpty()) {
                return null
            }

            val occupancyRect = mapDataCache.toRect(mapDataCache.bounds)
            mapDataCache.readField(occupancyRect)

            if (occupancyRect.width() == 0) return null
            if (occupancyRect.height() == 0) return null

            val ratio = 1.3
            val landscape = occupancyRect.width().toFloat() / occupancyRect.height() > ratio

            val targetWidth: Float
            val targetHeight: Float
            if (landscape) {
                targetWidth = 3200f
                targetHeight = 2400f
            } else {
                targetWidth = 2400f
                targetHeight = 3200f
            }

            // Same fit and centring as renderBaseMap, so region pixels line up with the base
            // layer.
            var scale = targetWidth / occupancyRect.width()
            val scale2 = targetHeight / occupancyRect.height()

            var originX: Int
            var originY: Int
            val canvasBitmap: Bitmap
            if (scale > scale2) {
                scale = scale2

                originX = ((targetWidth - occupancyRect.width() * scale) / 2).toInt()
                originY = 0
            } else {
                originX = 0
                originY =
                    ((targetHeight - occupancyRect.height() * scale) / 2).toInt()
            }
            if (landscape) {
                canvasBitmap = Bitmap.createBitmap(
                    targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888
                )
            } else {
                canvasBitmap = Bitmap.createBitmap(
                    targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888
                )
            }
            val canvas = Canvas(canvasBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = false
            // Outline colour for SWEEP regions depends on the build theme, green or blue. Alpha
            // 255 makes the outline fully opaque.
            if (BuildFlavor.instance.isGreenTheme) {
                paint.color = Color.argb(255, 30, 229, 116)
            } else {
                paint.color = Color.argb(255, 94, 153, 255)
            }
            paint.strokeWidth = 4f
            paint.style = Paint.Style.STROKE

            // Same hues with alpha 76 of 255, so the map stays visible under the fill.
            val paintCleaned = Paint()
            paintCleaned.isAntiAlias = true
            paintCleaned.isFilterBitmap = false
            if (BuildFlavor.instance.isGreenTheme) {
                paintCleaned.color = Color.argb(76, 30, 229, 116)
            } else {
                paintCleaned.color = Color.argb(76, 94, 153, 255)
            }
            paintCleaned.style = Paint.Style.FILL

            // All non-SWEEP regions use this red outline and its translucent fill below.
            val paintForbidden = Paint()
            paintForbidden.isAntiAlias = true
            paintForbidden.isFilterBitmap = false
            paintForbidden.color = Color.argb(255, 255, 81, 110)
            paintForbidden.strokeWidth = 4f
            paintForbidden.style = Paint.Style.STROKE

            val paintForbiddenCleaned = Paint()
            paintForbiddenCleaned.isAntiAlias = true
            paintForbiddenCleaned.isFilterBitmap = false
            paintForbiddenCleaned.color = Color.argb(76, 255, 81, 110)
            paintForbiddenCleaned.style = Paint.Style.FILL

            val offsetX = -occupancyRect.left.toFloat()
            val offsetY = -occupancyRect.top.toFloat()

            // Each region must carry at least four points, since indices 0 to 3 are read
            // unconditionally.
            for (i in areasToClean.indices) {
                val zone = areasToClean[i]
                val a = PointF(zone.points[0].xCoordinate, zone.points[0].yCoordinate)
                val b = PointF(zone.points[1].xCoordinate, zone.points[1].yCoordinate)
                val c = PointF(zone.points[2].xCoordinate, zone.points[2].yCoordinate)
                val d = PointF(zone.points[3].xCoordinate, zone.points[3].yCoordinate)

                // Corners go through the same world-to-cell conversion and offset/scale/origin
                // transform as the pose in renderBaseMap.
                val aCell = mapDataCache.worldToCell(a.xCoordinate, a.yCoordinate)
                val bCell = mapDataCache.worldToCell(b.xCoordinate, b.yCoordinate)
                val cCell = mapDataCache.worldToCell(c.xCoordinate, c.yCoordinate)
                val dCell = mapDataCache.worldToCell(d.xCoordinate, d.yCoordinate)

                // With all set, every region is drawn whatever its type. Otherwise only FORBIDDEN,
                // MOP_FORBIDDEN and SWEEP regions are drawn.
                if (all) {
                    // The outline visits a→d→c→b and back to a, which assumes the four points are
                    // stored as consecutive corners.
                    val sweeingZoneOutline = Path()
                    sweeingZoneOutline.moveTo(
                        originX.toFloat() + (aCell.xCoordinate + offsetX) * scale,
                        originY.toFloat() + (aCell.yCoordinate + offsetY) * scale
                    )

                    sweeingZoneOutline.lineTo(
                        originX.toFloat() + (dCell.xCoordinate + offsetX) * scale,
                        originY.toFloat() + (dCell.yCoordinate + offsetY) * scale
                    )
                    sweeingZoneOutline.lineTo(
                        originX.toFloat() + (cCell.xCoordinate + offsetX) * scale,
                        originY.toFloat() + (cCell.yCoordinate + offsetY) * scale
                    )
                    sweeingZoneOutline.lineTo(
                        originX.toFloat() + (bCell.xCoordinate + offsetX) * scale,
                        originY.toFloat() + (bCell.yCoordinate + offsetY) * scale
                    )
                    sweeingZoneOutline.lineTo(
                        originX.toFloat() + (aCell.xCoordinate + offsetX) * scale,
                        originY.toFloat() + (aCell.yCoordinate + offsetY) * scale
                    )

                    // The stroke is drawn first and the fill second, so the translucent fill
                    // overlaps the inner half of the 4 px outline.
                    canvas.drawPath(
                        sweeingZoneOutline,
                        if (zone.type == RegionType.SWEEP) paint else paintForbidden
                    )
                    canvas.drawPath(
                        sweeingZoneOutline,
                        if (zone.type == RegionType.SWEEP) paintCleaned else paintForbiddenCleaned
                    )
                    // The icon is decoded from resources for each such region and drawn at its
                    // natural pixel size, not scaled with the map.
                    if (zone.type == RegionType.MOP_FORBIDDEN) {
                        val icon = BitmapFactory.decodeResource(
                            BaseApplication.getInstance().resources,
                            R.mipmap.activity_device_region_mop_forbidden
                        )

                        // The centre is the mean of a and c screen x and of d and b screen y. For
                        // example, a at x 100 and c at x 300 gives 200. The icon is offset by half
                        // its size to sit on that point.
                        val (centerX, centerY) =
                            (((aCell.xCoordinate + offsetX) * scale + originX + (cCell.xCoordinate + offsetX) * scale + originX) / 2.0f) to
                                (((dCell.yCoordinate + offsetY) * scale + originY + (bCell.yCoordinate + offsetY) * scale + originY) / 2.0f)

                        canvas.drawBitmap(
                            icon,
                            centerX - (icon.width / 2.0f),
                            centerY - (icon.height / 2.0f),
                            paintForbidden
                        )
                    }
                } else {
                    // Same drawing as the branch above, limited to these three types.
                    if (zone.type == RegionType.FORBIDDEN || zone.type == RegionType.MOP_FORBIDDEN || zone.type == RegionType.SWEEP) {
                        val zoneOutline = Path()
                        zoneOutline.moveTo(
                            originX.toFloat() + (aCell.xCoordinate + offsetX) * scale,
                            originY.toFloat() + (aCell.yCoordinate + offsetY) * scale
                        )

                        zoneOutline.lineTo(
                            originX.toFloat() + (dCell.xCoordinate + offsetX) * scale,
                            originY.toFloat() + (dCell.yCoordinate + offsetY) * scale
                        )
                        zoneOutline.lineTo(
                            originX.toFloat() + (cCell.xCoordinate + offsetX) * scale,
                            originY.toFloat() + (cCell.yCoordinate + offsetY) * scale
                        )
                        zoneOutline.lineTo(
                            originX.toFloat() + (bCell.xCoordinate + offsetX) * scale,
                            originY.toFloat() + (bCell.yCoordinate + offsetY) * scale
                        )
                        zoneOutline.lineTo(
                            originX.toFloat() + (aCell.xCoordinate + offsetX) * scale,
                            originY.toFloat() + (aCell.yCoordinate + offsetY) * scale
                        )

                        canvas.drawPath(
                            zoneOutline,
                            if (zone.type == RegionType.SWEEP) paint else paintForbidden
                        )
                        canvas.drawPath(
                            zoneOutline,
                            if (zone.type == RegionType.SWEEP) paintCleaned else paintForbiddenCleaned
                        )
                        if (zone.type == RegionType.MOP_FORBIDDEN) {
                            val icon = BitmapFactory.decodeResource(
                                BaseApplication.getInstance().resources,
                                R.mipmap.activity_device_region_mop_forbidden
                            )

                            val (centerX, centerY) =
                                (((aCell.xCoordinate + offsetX) * scale + originX + (cCell.xCoordinate + offsetX) * scale + originX) / 2.0f) to
                                    (((dCell.yCoordinate + offsetY) * scale + originY + (bCell.yCoordinate + offsetY) * scale + originY) / 2.0f)

                            canvas.drawBitmap(
                                icon,
                                centerX - (icon.width / 2.0f),
                                centerY - (icon.height / 2.0f),
                                paintForbidden
                            )
                        }
                    }
                }
            }

            // Rotation keeps this layer the same 2400×3200 size as the base.
            if (landscape) {
                return rotateBitmap(canvasBitmap, 90)
            } else {
                return canvasBitmap
            }
        }

        /**
         * Draws the robot's recent positions as a polyline, broken into separate runs at marker
         * entries. Returns null when there are no positions, fewer than two from the first real
         * one, or zero-sized bounds.
         */
        private fun renderPath(mapDataCache: MapCanvas, translatedPositions: ArrayList<PointF>?): Bitmap? {
            if (translatedPositions == null) {
                return null
            }
            if (translatedPositions.isEmpty()) {
                return null
            }

            // Positions share the base layer's frame because the bounds come from mapDataCache.
            val occupancyRect = mapDataCache.toRect(mapDataCache.bounds)
            if (occupancyRect.width() == 0) return null
            if (occupancyRect.height() == 0) return null

            val ratio = 1.3
            val landscape = occupancyRect.width().toFloat() / occupancyRect.height() > ratio

            val targetWidth: Float
            val targetHeight: Float
            if (landscape) {
                targetWidth = 3200f
                targetHeight = 2400f
            } else {
                targetWidth = 2400f
                targetHeight = 3200f
            }

            var scale = targetWidth / occupancyRect.width()
            val scale2 = targetHeight / occupancyRect.height()

            var originX: Int
            var originY: Int
            val canvasBitmap: Bitmap
            if (scale > scale2) {
                scale = scale2

                originX = ((targetWidth - occupancyRect.width() * scale) / 2).toInt()
                originY = 0
            } else {
                originX = 0
                originY =
                    ((targetHeight - occupancyRect.height() * scale) / 2).toInt()
            }
            if (landscape) {
                canvasBitmap = Bitmap.createBitmap(
                    targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888
                )
            } else {
                canvasBitmap = Bitmap.createBitmap(
                    targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888
                )
            }
            val canvas = Canvas(canvasBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = false
            // The line is a fixed 4 px in screen space, not scaled with the map.
            paint.color = Color.argb(255, 50, 208, 180)
            paint.strokeWidth = 4f
            paint.style = Paint.Style.STROKE

            val offsetX = -occupancyRect.left.toFloat()
            val offsetY = -occupancyRect.top.toFloat()

            // Points with both coordinates above 10000 mark a break in the path
            var startIndex = 0
            // Leading markers are skipped so the path starts at the first real position. [M, M,
            // p1, p2] gives startIndex = 2.
            while (startIndex < translatedPositions.size && translatedPositions[startIndex].xCoordinate > 10000f && translatedPositions[startIndex].yCoordinate > 10000f) {
                startIndex++
            }

            // At least one entry must follow the starting point. [M, p1] gives startIndex 1, which
            // is not below size − 1 = 1, so the layer is null.
            if (startIndex < translatedPositions.size - 1) {
                val path = Path()
                val (startX, startY) =
                    mapDataCache.worldToCell(
                        translatedPositions[startIndex].xCoordinate,
                        translatedPositions[startIndex].yCoordinate
                    )
                path.moveTo(
                    originX.toFloat() + (startX + offsetX) * scale,
                    originY.toFloat() + (startY + offsetY) * scale
                )

                // Set by a marker so that the next real point starts a new sub-path instead of
                // joining the previous one. Consecutive markers act as one break, and trailing
                // markers have no effect.
                var skip = false
                for (i in startIndex + 1 until translatedPositions.size) {
                    if (translatedPositions[i].xCoordinate > 10000f && translatedPositions[i].yCoordinate > 10000f) {
                        skip = true
                    } else {
                        val point =
                            mapDataCache.worldToCell(
                                translatedPositions[i].xCoordinate,
                                translatedPositions[i].yCoordinate
                            )
                        if (skip) {
                            // moveTo starts a new contour, so no segment is drawn across the
                            // break.
                            path.moveTo(
                                originX.toFloat() + (point.xCoordinate + offsetX) * scale,
                                originY.toFloat() + (point.yCoordinate + offsetY) * scale
                            )
                            skip = false
                        } else {
                            path.lineTo(
                                originX.toFloat() + (point.xCoordinate + offsetX) * scale,
                                originY.toFloat() + (point.yCoordinate + offsetY) * scale
                            )
                        }
                    }
                }

                // All sub-paths are stroked in one call.
                canvas.drawPath(path, paint)
            } else {
                return null
            }

            if (landscape) {
                return rotateBitmap(canvasBitmap, 90)
            } else {
                return canvasBitmap
            }
        }

        /**
         * Draws each Line as a straight segment in the shared fitted frame. Returns null for a
         * null or empty list or zero-sized bounds.
         */
        private fun renderLines(
            mapDataCache: MapCanvas, translatedPositionSet: ArrayList<Line>?
        ): Bitmap? {
            if (translatedPositionSet == null) {
                return null
            }
            if (translatedPositionSet.size == 0) {
                return null
            }

            val occupancyRect = mapDataCache.toRect(mapDataCache.bounds)
            mapDataCache.readField(occupancyRect)

            if (occupancyRect.width() == 0) return null
            if (occupancyRect.height() == 0) return null

            val ratio = 1.3
            val landscape = occupancyRect.width().toFloat() / occupancyRect.height() > ratio

            val targetWidth: Float
            val targetHeight: Float
            if (landscape) {
                targetWidth = 3200f
                targetHeight = 2400f
            } else {
                targetWidth = 2400f
                targetHeight = 3200f
            }

            // Same fit and centring as the other layers, so segments align with the base grid.
            var scale = targetWidth / occupancyRect.width()
            val scale2 = targetHeight / occupancyRect.height()

            var originX: Int
            var originY: Int
            val canvasBitmap: Bitmap
            if (scale > scale2) {
                scale = scale2

                originX = ((targetWidth - occupancyRect.width() * scale) / 2).toInt()
                originY = 0
            } else {
                originX = 0
                originY =
                    ((targetHeight - occupancyRect.height() * scale) / 2).toInt()
            }
            if (landscape) {
                canvasBitmap = Bitmap.createBitmap(
                    targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888
                )
            } else {
                canvasBitmap = Bitmap.createBitmap(
                    targetWidth.toInt(), targetHeight.toInt(), Bitmap.Config.ARGB_8888
                )
            }

            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = false
            // Segment colour follows the build theme: green, orange, otherwise blue.
            if (BuildFlavor.instance.isGreenTheme) {
                paint.color = Color.argb(255, 30, 229, 116)
            } else if (BuildFlavor.instance.isOrangeTheme) {
                paint.color = Color.argb(255, 244, 87, 2)
            } else {
                paint.color = Color.argb(255, 94, 153, 255)
            }
            // Canvas.drawLine ignores the paint style, so the default fill style still draws a 4
            // px line.
            paint.strokeWidth = 4f

            val canvas = Canvas(canvasBitmap)

            val offsetX = -occupancyRect.left.toFloat()
            val offsetY = -occupancyRect.top.toFloat()

            for (i in translatedPositionSet.indices) {
                val line = translatedPositionSet[i]
                // Both endpoints go from world units through cells to pixels, using the same
                // transform as regions and path.
                val a = mapDataCache.worldToCell(line.startX, line.startY)
                val b = mapDataCache.worldToCell(line.endX, line.endY)

                canvas.drawLine(
                    originX.toFloat() + (a.xCoordinate + offsetX) * scale,
                    originY.toFloat() + (a.yCoordinate + offsetY) * scale,
                    originX.toFloat() + (b.xCoordinate + offsetX) * scale,
                    originY.toFloat() + (b.yCoordinate + offsetY) * scale,
                    paint
                )
            }

            if (landscape) {
                return rotateBitmap(canvasBitmap, 90)
            } else {
                return canvasBitmap
            }
        }

        /**
         * Draws a second map's grid into a frame of the given orientation, using the scale and
         * origin that compose computed from mapDataCache. The cell size of the source rectangle
         * comes from mapData's own bounds. Returns null for a null map or zero-sized bounds.
         */
        private fun renderMap(
            mapData: MapCanvas?,
            indexHashMap: HashMap<Int, Int>?,
            landscape: Boolean,
            scale: Float,
            originX: Int,
            originY: Int
        ): Bitmap? {
            if (mapData == null) {
                return null
            }

            val occupancyRect = mapData.toRect(mapData.bounds)
            val fields = mapData.readField(occupancyRect)

            if (occupancyRect.width() == 0) return null
            if (occupancyRect.height() == 0) return null

            // Frame size follows the caller's landscape flag, not mapData's own shape, so this
            // layer matches the base layer's frame.
            var canvasBitmap: Bitmap
            if (landscape) {
                canvasBitmap = Bitmap.createBitmap(
                    3200, 2400, Bitmap.Config.ARGB_8888
                )
            } else {
                canvasBitmap = Bitmap.createBitmap(
                    2400, 3200, Bitmap.Config.ARGB_8888
                )
            }
            var mapBitmap: Bitmap
            // A non-empty index map selects the renderSelectedDimmed renderer. A null or empty one
            // uses the plain renderer.
            if (indexHashMap != null && indexHashMap.size > 0) {
                mapBitmap = MapTileView.TileRenderer.renderSelectedDimmed(
                    fields,
                    Point(abs(occupancyRect.width()), abs(occupancyRect.height())),
                    indexHashMap
                )
            } else {
                mapBitmap = MapTileView.TileRenderer.renderBitmap(
                    fields,
                    Point(occupancyRect.width(), occupancyRect.height())
                )
            }

            val canvas = Canvas(canvasBitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = false
            // Stretches the one-pixel-per-cell bitmap by the caller's scale from the caller's
            // origin. The origin may include the alignment shift, so parts can fall outside the
            // frame and be clipped.
            canvas.drawBitmap(
                mapBitmap, Rect(
                    0, 0, occupancyRect.width(), occupancyRect.height()
                ), Rect(
                    originX,
                    originY,
                    (originX + occupancyRect.width() * scale).toInt(),
                    (originY + occupancyRect.height() * scale).toInt()
                ), paint
            )

            if (landscape) {
                // Rotation keeps this layer the same 2400×3200 size as the base layer.
                return rotateBitmap(canvasBitmap, 90)
            } else {
                return canvasBitmap
            }
        }

        /**
         * Rotates a bitmap by the given degrees and releases the source when a new bitmap is
         * produced. Zero returns the input unchanged, and on failure the unrotated input is
         * returned.
         */
        private fun rotateBitmap(bit: Bitmap, rotate: Int): Bitmap {
            var bit = bit
            if (rotate != 0) {
                val m = Matrix()
                // Rotating about the centre keeps the content together. createBitmap sizes the
                // output to the rotated bounds, so a 3200×2400 input becomes 2400×3200 for 90°.
                m.setRotate(
                    rotate.toFloat(),
                    (bit.width / 2).toFloat(),
                    (bit.height / 2).toFloat()
                )
                try {
                    val tempBm = Bitmap.createBitmap(
                        bit, 0, 0,
                        bit.width,
                        bit.height, m, true
                    )
                    // createBitmap can return the same instance, so the source is recycled only
                    // when a distinct copy exists; callers must not use the passed bitmap
                    // afterwards.
                    if (bit != tempBm) {
                        bit.recycle()
                        bit = tempBm
                    }
                } catch (ex: Exception) {
                    Logger.d(ex)
                }
            }
            return bit
        }
    }
}
