// Stand-in for the live-class SDK (not served here): a room member, as the live service reports it;
// the stand-in service reports none.
package com.gensee.routine;

public class UserInfo {
}
