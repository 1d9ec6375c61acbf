/*
 * Holds the permission and the single-click and double-click broadcast actions the click watcher
 * registers for.
 */
package com.oppo.oclick.remote_click;

public interface Constants {

    public String PERMISSION_OCLICK = "com.oppo.permission.OCLICK";
    public String ACTION_OCLICK_SINGEL_CLICK = "action.com.oppo.oclick.single_click";
    public String ACTION_OCLICK_DOUBLE_CLICK = "action.com.oppo.oclick.double_click";
}
