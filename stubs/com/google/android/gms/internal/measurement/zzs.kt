// Stand-in for Firebase Measurement's log level enum (obfuscated, not served).
package com.google.android.gms.internal.measurement

enum class zzs { DEBUG, ERROR, INFO, VERBOSE, WARN }
