package velnovan.hdvideoplayer.SubFile;

/**
 * Values shared by the start screen: this app's id on the more-apps server, the links that the
 * server's answer brings, and the server's address.
 */
public class Glob {

    public static String appID = "velnovan.hdvideoplayer";
    public static String acc_link = "";
    public static String privacy_link = "";
    /**
     * Address of the more-apps server that CallAPI asks, ending in "/". The start sets it to the
     * stand-in server of stubs/ on this machine.
     */
    public static String server_url = "http://localhost:8765/";
}
