// Makes the HTTP data sources of a camera's HLS stream from Home Assistant when lanBypass is on:
// each request goes through SettingsHelper's direct connection (past the VPN's proxy) and carries
// the bearer token to the same origin.
package app.core;

import android.content.Context;

import java.net.URL;

public final class BypassDataSourceFactory implements PresenterFactory {
    public final String token;
    public final Context context;

    public BypassDataSourceFactory(String token, Context context) {
        this.token = token;
        this.context = context;
    }

    @Override
    public final DataSource createPresenter() {
        return new HttpDataSource(token, value -> {
            try {
                return SettingsHelper.openConnection(context, (URL) value, true);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }, 0);
    }
}
