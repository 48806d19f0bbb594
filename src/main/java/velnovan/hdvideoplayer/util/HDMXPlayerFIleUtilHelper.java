package velnovan.hdvideoplayer.util;

import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * File names and SD card trees.
 */
public class HDMXPlayerFIleUtilHelper {

    /**
     * True only for the root of a removable volume's tree, whose document id is the volume's id
     * and a colon, e.g. "1A2B-3C4D:"; false for the primary storage and for any subfolder.
     */
    public boolean isProperSdFolder(Uri treeUri) {
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        return documentId.endsWith(":") && !documentId.startsWith("primary");
    }

    /**
     * "clip.mp4" gives "clip"; a name without a dot is returned as it is.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf(".");
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
