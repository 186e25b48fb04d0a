package alexa

import ai.taldabex.android.vacuum.R
import android.content.Context
import kotlin.math.roundToInt

/**
 * Converts internal map/sweep area measurements for display based on user unit preference.
 */
object UnitConverter {
    /** The object itself, for callers that write UnitConverter.instance. */
    val instance: UnitConverter
        get() = this


    /**
     * Converts a raw meter-based area value for display.
     *
     * @param meter Area value in square meters (as an integer).
     * @return Converted value, rounded to an integer.
     */
    fun convertAreaForDisplay(meter: Int): Int {
        // The when covers both units, so a new AreaUnit must be handled here.
        return when (GuideSettings.instance.areaUnit) {
            AreaUnit.UNIT_METER -> meter
            AreaUnit.UNIT_FEET -> {
                // For example, 10 m² gives 107.6391 ft², which rounds to 108.
                val squareFeet = meters2SquareFeet(meter.toFloat())
                squareFeet.roundToInt()
            }
        }
    }

    /**
     * Returns the display label for the user's preferred area unit.
     *
     * @param context Any context for resolving string resources.
     * @return Unit label string.
     */
    fun getUnitLabel(context: Context): String {
        return when (GuideSettings.instance.areaUnit) {
            // The label must follow the same unit choice as convertAreaForDisplay, so values and
            // labels agree.
            AreaUnit.UNIT_METER -> context.getString(R.string.fragment_sweep_history_text_square_meter)
            AreaUnit.UNIT_FEET -> context.getString(R.string.fragment_sweep_history_text_square_ft)
        }
    }

    /**
     * Converts meters to feet.
     */
    fun metersToFeet(meters: Float): Float {
        // For example, 2 m gives 6.56168 ft. The product is a Double, then narrowed to Float.
        return (meters * 3.28084).toFloat()
    }

    /**
     * Converts square meters to square feet.
     */
    fun meters2SquareFeet(meters: Float): Float {
        return (meters * 10.76391).toFloat()
    }
}
