/*
 * Callback with one method that receives an Android Message.
 */
package com.lanvolia.android.smpv9;

import android.os.Message;

public interface MessageHandler
{
    void call(Message msg);
}
