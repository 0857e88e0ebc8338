// Makes the HTTP data sources of a camera's HLS stream from Home Assistant: each request goes
// through SettingsHelper's connection (direct, past the VPN's proxy, when lanBypass is on) and
// carries the bearer token to the same origin.
package app.core;

import android.content.Context;

import java.net.URL;

public final class BypassDataSourceFactory implements PresenterFactory {
    public final String token;
    public final Context context;
    public final boolean lanBypass;

    public BypassDataSourceFactory(String token, Context context, boolean lanBypass) {
        this.token = token;
        this.context = context;
        this.lanBypass = lanBypass;
    }

    @Override
    public final DataSource createPresenter() {
        return new HttpDataSource(token, value -> {
            try {
                return SettingsHelper.openConnection(context, (URL) value, lanBypass);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }, 0);
    }
}
