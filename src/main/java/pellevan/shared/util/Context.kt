/*
 * Converts density-independent pixels to screen pixels, truncating any fraction.
 */
package pellevan.shared.util

import android.content.Context
import android.util.TypedValue

fun dpToPx(dp: Int, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
