/* Stand-in for the Aliyun push SDK (a push service, not served): gives this install's device id. */
package com.alibaba.sdk.android.push.noonesdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.xutils.x;

public class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    public static class CloudPushService {

        /**
         * A random id made on first use and kept in the app's files, so it stays for this install.
         */
        public synchronized String getDeviceId() {
            File file = new File(x.app().getFilesDir(), "push_device_id");
            try {
                if (!file.exists()) {
                    Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
