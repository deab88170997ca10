/*
 * Callback a Protocol fires when its roster changes, with no details.
 */
package ua.ralleren.im;

public interface RosterListener {

    public void rosterChanged();

}
