// Stand-in for play-services Identity Credentials' ClearCredentialStateRequest: only the members this project calls.
// It carries no fields.
package com.google.android.gms.identitycredentials;

public final class ClearCredentialStateRequest {
}
