// Stand-in for Google's class of the same name: Google's push service needs Google's servers and
// Play services on the device, which can't be had here. It only carries an upstream message to
// FirebaseMessaging.send.
package com.google.firebase.messaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    final String to;
    final String messageId;
    final String messageType;
    final Map<String, String> data;
    final int ttl;

    private RemoteMessage(Builder builder) {
        to = builder.to;
        messageId = builder.messageId;
        messageType = builder.messageType;
        data = new LinkedHashMap<>(builder.data);
        ttl = builder.ttl;
    }

    public static class Builder {

        private final String to;
        private String messageId;
        private String messageType;
        private final Map<String, String> data = new LinkedHashMap<>();
        private int ttl;

        public Builder(String to) {
            this.to = to;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(this);
        }
    }
}
