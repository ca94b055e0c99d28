// Stand-in for the obfuscated size helper of a QR library: outside library not served by any registry here.
package f.a.a.a;

import android.content.Context;

/**
 * Size conversions.
 */
public class a {

    /** dp to px for the context's display density, rounded. */
    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
