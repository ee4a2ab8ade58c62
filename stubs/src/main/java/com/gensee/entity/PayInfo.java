// Stand-in for the live-class SDK (not served here): a message type of the live service; the
// stand-in service sends none.
package com.gensee.entity;

public class PayInfo {
}
