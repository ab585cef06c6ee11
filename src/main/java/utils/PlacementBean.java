/*
 * One ad placement: its name (an ad kind prefix plus a screen's class name) and the network's
 * placement id.
 */
package utils;

public class PlacementBean {
    private String name = "";
    private String placement_id = "";

    public void setName(String name) {
        this.name = name;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }
}
