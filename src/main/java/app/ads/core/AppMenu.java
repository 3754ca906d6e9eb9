/*
 * Subtype of the platform Menu interface that adds no members of its own.
 */
package app.ads.core;

import android.view.Menu;

public interface AppMenu extends Menu {
}
