// Stand-in for androidx.viewbinding (ViewBinding), not served: only the member this app calls.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A generated binding of one layout: getRoot returns the layout's outermost view.
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
