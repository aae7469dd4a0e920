package webviewapi;

import androidx.annotation.NonNull;

/**
 * What callers see of an object that stands on either side of the WebView boundary: a resource
 * error's code and description.
 */
public abstract class BoundaryAdapterBase {

    public abstract int getErrorCode();

    @NonNull
    public abstract CharSequence getDescription();
}
