package velnovan.hdvideoplayer.classes;

import android.app.Application;

/**
 * The app's Application class, named in the manifest; the screens cast their application to it.
 */
public class HDMXPlayerMyAppClass extends Application {
}
