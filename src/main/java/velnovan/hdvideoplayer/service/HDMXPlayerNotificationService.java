package velnovan.hdvideoplayer.service;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener that the main screen starts once notification access is granted.
 */
public class HDMXPlayerNotificationService extends NotificationListenerService {
}
