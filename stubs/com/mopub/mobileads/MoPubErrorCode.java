// Stand-in for the MoPub ad service (no ad server here): the failure an ad request answers.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
