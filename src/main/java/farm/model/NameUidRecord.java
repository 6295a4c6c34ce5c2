package farm.model;

/**
 * A name and uid pair as the farm server sends and receives it (expense and income categories).
 */
public class NameUidRecord {

    private String name;
    private String uid;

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
