/*
 * Converts an eCPM string into a yuan amount with four decimals. It parses, divides by 100000,
 * rounds half up, formats and logs the result, and any failure yields "0.0".
 */
package com.raldator.zh.bafenyilib.util;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ECPMUtil {
    public static final String TAG = "ECPMUtil";
    public static String getECPM(String eCPM) {
        String eCPMThousandsToYuan = "0.0";
        try {
            //计算 ecpm = ecpmThousands / 100000
            float ecpmThousands = Float.parseFloat(eCPM);
            float ecpm = ecpmThousands / 100000;
            BigDecimal bigDecimal = BigDecimal.valueOf(ecpm);
            float roundedEcpm = bigDecimal.setScale(4, BigDecimal.ROUND_HALF_UP).floatValue();
            DecimalFormat decimalFormat = new DecimalFormat("#.0000");
            // The "#.0000" pattern drops the leading zero, so 50000 gives 0.5, which formats as
            // ".5000" and becomes "0.5000"; 250000 gives "2.5000".
            if (roundedEcpm < 1) {
                eCPMThousandsToYuan = "0" + decimalFormat.format(roundedEcpm);

            }else {
                eCPMThousandsToYuan = decimalFormat.format(roundedEcpm);
            }
            Log.e(TAG, "getECPM: " + eCPMThousandsToYuan);
        } catch (Exception e) {
            eCPMThousandsToYuan = "0.0";
            Log.e(TAG, "getECPM: "+e.toString());
        }
        return eCPMThousandsToYuan;
    }
}
