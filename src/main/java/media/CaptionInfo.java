package media;

/**
 * Settings of the loaded media: the server's feature switches, the caller's caption spec and the
 * download data it was built with. The empty one has every feature off.
 */
public class CaptionInfo {

    public static class Features {
        private final Boolean resumeEnabled;
        private final boolean captionLanguageRemembered;
        private final Boolean rememberBitrate;

        public Features(Boolean resumeEnabled, boolean captionLanguageRemembered, Boolean rememberBitrate) {
            this.resumeEnabled = resumeEnabled;
            this.captionLanguageRemembered = captionLanguageRemembered;
            this.rememberBitrate = rememberBitrate;
        }

        public Boolean getResumeEnabled() {
            return resumeEnabled;
        }

        public boolean isCaptionLanguageRemembered() {
            return captionLanguageRemembered;
        }

        public Boolean getRememberBitrate() {
            return rememberBitrate;
        }
    }

    public static class ServerConfig {
        private final Features features;

        public ServerConfig(Features features) {
            this.features = features;
        }

        public Features getFeatures() {
            return features;
        }
    }

    private final ServerConfig serverConfig;
    public final String captionSpec;
    public final String download;

    public CaptionInfo() {
        this(new ServerConfig(new Features(null, false, null)), null, "");
    }

    public CaptionInfo(ServerConfig serverConfig, String captionSpec, String download) {
        this.serverConfig = serverConfig;
        this.captionSpec = captionSpec;
        this.download = download;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }
}
