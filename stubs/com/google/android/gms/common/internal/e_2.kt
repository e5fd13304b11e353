// Stand-in for a play-services-base internal interface (obfuscated, not served; no member is called).
package com.google.android.gms.common.internal

interface e_2
