// Stand-in for play-services-fido's credential service (obfuscated, not served).
package com.google.android.gms.internal.fido

import credential.CredentialRequest
import credentialclient.TaskResultCallback

interface zzs {
    fun zzc(callback: TaskResultCallback, request: CredentialRequest)
}
