/*
 * Stand-in for Tencent XG push, which no registry here serves: the result of a push registration.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
