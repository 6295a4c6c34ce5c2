package item;

/**
 * An entry of a multi-select list: a record id, its label and whether it is ticked.
 */
public class SelectableItem {

    private long id;
    private String name;
    private boolean selected;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
