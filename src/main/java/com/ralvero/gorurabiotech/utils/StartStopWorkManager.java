/*
 * Starts and stops the periodic ShopInShopOutWorker through WorkManager and keeps a static flag of
 * whether it was last started.
 */
package com.ralvero.gorurabiotech.utils;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class StartStopWorkManager {
    public static boolean  isShopInShopOutWorkManager = false;
    public static void startWorkManager() {

        // Runs about every 15 minutes. REPLACE makes a repeat call swap out any work already
        // queued under the name ShopInShopOut.
        PeriodicWorkRequest myRequestWork =
                new PeriodicWorkRequest.Builder(ShopInShopOutWorker.class, 15, TimeUnit.MINUTES)
                        .addTag("ShopInShopOutWorker")
                        .build();
        WorkManager.getInstance()
                .enqueueUniquePeriodicWork("ShopInShopOut", ExistingPeriodicWorkPolicy.REPLACE, myRequestWork);
        isShopInShopOutWorkManager = true;
    }

    public static void stopWorkManager() {
        WorkManager.getInstance().cancelAllWorkByTag("ShopInShopOutWorker");
        isShopInShopOutWorkManager = false;
    }

}
