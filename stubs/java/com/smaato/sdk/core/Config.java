// Stand-in for the Smaato SDK (com.smaato.sdk.core.Config): the SDK settings.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public final class Config {
    private final LogLevel mLogLevel;
    private final boolean mHttpsOnly;

    Config(LogLevel logLevel, boolean httpsOnly) {
        mLogLevel = logLevel;
        mHttpsOnly = httpsOnly;
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    @Override
    public String toString() {
        return "logLevel=" + mLogLevel + " httpsOnly=" + mHttpsOnly;
    }

    public static final class ConfigBuilder {
        private LogLevel mLogLevel = LogLevel.INFO;
        private boolean mHttpsOnly = false;

        public ConfigBuilder setLogLevel(LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            mHttpsOnly = httpsOnly;
            return this;
        }

        public Config build() {
            return new Config(mLogLevel, mHttpsOnly);
        }
    }
}
