package farm.model;

/**
 * A feed name as the farm server sends and receives it.
 */
public class FeedName {

    private String name;
    private String uid;

    public FeedName(String name, String uid) {
        this.name = name;
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
