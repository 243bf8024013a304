// Stand-in for the picker-result library's media source (written `l8.j_2` in the app).
package l8;

public enum j_2 {
    GALLERY,
    DOCUMENTS,
    CAMERA_IMAGE
}
