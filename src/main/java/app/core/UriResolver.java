/*
 * Resolves a Uri using a DataSourceInputStream, returning an untyped result or throwing
 * IOException.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;

public interface UriResolver {

    Object resolve(Uri uri, DataSourceInputStream output) throws IOException;

}
