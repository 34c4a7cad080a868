/*
 * Dispatches Handler messages: codes 0 and 1 each call a static UPTsmAddon method and report the
 * message handled; any other code is left unhandled.
 */
package com.unionpay.tsmservice.mi;

import android.os.Handler;
import android.os.Message;

final class UPTsmAddonClosure
  implements Handler.Callback
{
  final UPTsmAddon addon;

  UPTsmAddonClosure(UPTsmAddon paramUPTsmAddon)
  {
    addon = paramUPTsmAddon;
  }

  @Override
  public final synchronized boolean handleMessage(Message message)
  {
    switch (message.what)
    {
    case 0:
      UPTsmAddon.access$11700();
      return true;
    case 1:
      UPTsmAddon.access$12200();
      return true;
    // Returning false lets the Handler fall back to its own handleMessage for these codes.
    default:
      return false;
    }
  }
}
