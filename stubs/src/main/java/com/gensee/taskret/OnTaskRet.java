// Stand-in for the live-class SDK (not served here): the answer to a request sent to the service.
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean success, int arg1, String msg);
}
