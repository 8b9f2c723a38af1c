/* Stand-in for the NodeMedia live player (no registry serves it): hears the player's state changes. */
package cn.nodemedia;

public interface NodePlayerDelegate {
    void onEventCallback(NodePlayer player, int event, String msg);
}
