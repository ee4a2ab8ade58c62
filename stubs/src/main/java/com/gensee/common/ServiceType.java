// Stand-in for the live-class SDK (not served here): the kind of live service to join.
package com.gensee.common;

public enum ServiceType {
    TRAINING
}
