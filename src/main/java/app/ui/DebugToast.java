/*
 * Shows a short toast with the given message, but only while MyApplication.ready is true;
 * otherwise the call does nothing.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

import com.jalrerel.hqxlivestream.MyApplication;

public abstract class DebugToast
{
  public static void showDebugToast(Context context, String message) {
    if (MyApplication.ready) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }
}
