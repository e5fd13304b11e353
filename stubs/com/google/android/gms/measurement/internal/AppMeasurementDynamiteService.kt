// Stand-in for Firebase Measurement's AppMeasurementDynamiteService (not served): a = the measurement host.
package com.google.android.gms.measurement.internal

import measurement.MeasurementHost

class AppMeasurementDynamiteService {
    @JvmField
    var a: MeasurementHost? = null
}
