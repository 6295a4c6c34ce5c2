package request;

/**
 * A deletion reported by the farm server: the uid of a record to remove locally.
 */
public class CategoryDeleteRequest {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
