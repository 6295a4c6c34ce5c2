package farm.model;

/**
 * A breed as the farm server sends and receives it.
 */
public class Breed {

    private String name;
    private String uid;

    public Breed(String name, String uid) {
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
