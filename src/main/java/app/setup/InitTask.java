/*
 * Runnable that asks Google Play services to install or update the security provider for the given
 * context, and reports the outcome through a TaskCompletionSource.
 */
package app.setup;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class InitTask implements Runnable {
   @Override
   public final void run() {
      // completes the task with the outcome of the call
      try {
         ProviderInstaller.installIfNeeded(this.context);
         this.taskSource.setResult(null);
      } catch (Exception e) {
         // Any exception, not only Play services errors, fails the task so listeners see it.
         this.taskSource.setException(e);
      }
   }

   public InitTask(Context context, TaskCompletionSource taskSource) {
      this.context = context;
      this.taskSource = taskSource;
   }

   public final Context context;
   public final TaskCompletionSource taskSource;
}
