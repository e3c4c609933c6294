// Stand-in for the wearable vendor's SDK (not served): the profile type a caller extends.
package com.mediatek.wearableProfiles;

public abstract class WearableClientProfile {
}
