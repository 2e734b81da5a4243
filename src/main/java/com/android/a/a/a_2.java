/*
 * Declares a binder interface with one method, endCall, which returns a boolean.
 */
package com.android.a.a;

import android.os.IInterface;

public interface a_2 extends IInterface {
    public boolean endCall();
}
