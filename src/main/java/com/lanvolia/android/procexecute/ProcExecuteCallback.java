/*
 * Receives the ProcData result, or the request stamped with error codes.
 */
package com.lanvolia.android.procexecute;

import com.lanvolia.android.procexecute.data.ProcData;

public interface ProcExecuteCallback {
    void finish(ProcData pd);
}
