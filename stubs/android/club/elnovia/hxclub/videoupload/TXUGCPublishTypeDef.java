// Replacement for the cloud video-upload SDK's type definitions (the cloud is not reachable here),
// written from the app's calls: what a publish takes, what it answers, and who hears of it.
package club.elnovia.hxclub.videoupload;

public class TXUGCPublishTypeDef {

    /** Told on the main thread while the file goes up and once it is done. */
    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static class TXPublishParam {
        /** The upload signature that the app's server handed out. */
        public String signature;
        public String videoPath;
    }

    public static class TXPublishResult {
        /** 0 when the video is stored. */
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
    }
}
