package response;

/**
 * Answer to a picture upload: the stored file's path relative to the site, under "avatar" for the
 * user's picture and under "image" for a pig's picture.
 */
public class UploadResponse {
    private String avatar;
    private String image;

    public String getAvatar() {
        return avatar;
    }

    public String getImage() {
        return image;
    }
}
