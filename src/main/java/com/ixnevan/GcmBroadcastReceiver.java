/*
 * Starts the service named by SERVICE for each broadcast, copying its extras and tagging it with a
 * fresh wake-lock id, then holds a partial wake lock for up to a minute. completeWakefulIntent,
 * given that same intent, finds the lock by id, releases it and drops it. The counter and the
 * id-to-lock map are static and only touched under the map's monitor.
 */
package com.ixnevan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * 舊版 GCM 推播的接收器：收到推播時保持喚醒並交給 GcmIntentService 處理，
 * 服務處理完後以 completeWakefulIntent 釋放喚醒鎖。
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    /** 處理推播的服務（GcmIntentService） */
    private static final String SERVICE = "com.ixnevan.GcmIntentService";
    private static final String EXTRA_WAKE_LOCK_ID = "com.ixnevan.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent().setComponent(new ComponentName(context.getPackageName(), SERVICE));
        if (intent.getExtras() != null) service.putExtras(intent.getExtras());
        synchronized (activeWakeLocks) {
            int id = nextId++;
            // Once the counter passes Integer.MAX_VALUE it turns negative; resetting to 1 keeps 0
            // unused, since completeWakefulIntent reads 0 as no id.
            if (nextId <= 0) nextId = 1;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            // A null result means no service matched, so no lock is taken and no id is stored.
            if (context.startService(service) == null) return;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ixnevan:gcm");
            wl.setReferenceCounted(false);
            wl.acquire(60 * 1000);
            activeWakeLocks.put(id, wl);
        }
    }

    /** 釋放 onReceive 為此 Intent 取得的喚醒鎖 */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) return false;
        synchronized (activeWakeLocks) {
            PowerManager.WakeLock wl = activeWakeLocks.get(id);
            if (wl == null) return true;
            wl.release();
            activeWakeLocks.remove(id);
            return true;
        }
    }
}
