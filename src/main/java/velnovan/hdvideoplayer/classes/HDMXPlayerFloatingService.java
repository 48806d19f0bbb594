package velnovan.hdvideoplayer.classes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The floating player's service. Nothing in the app starts it; the screens stop it before they
 * open the full player.
 */
public class HDMXPlayerFloatingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
