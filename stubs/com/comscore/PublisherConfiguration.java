// Stand-in for comScore's PublisherConfiguration (analytics library; 5.x is not served): holds the
// values it was built with.
package com.comscore;

public class PublisherConfiguration {

    public final String publisherId;
    public final String publisherSecret;
    public final int usagePropertiesAutoUpdateMode;

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        publisherSecret = builder.publisherSecret;
        usagePropertiesAutoUpdateMode = builder.usagePropertiesAutoUpdateMode;
    }

    public static class Builder {
        private String publisherId;
        private String publisherSecret;
        private int usagePropertiesAutoUpdateMode;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            this.publisherSecret = publisherSecret;
            return this;
        }

        public Builder usagePropertiesAutoUpdateMode(int mode) {
            this.usagePropertiesAutoUpdateMode = mode;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
