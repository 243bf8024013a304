// Stand-in for the picker-result library's media file (written `l8.i_2` in the app): a() is its file.
package l8;

import java.io.File;

public class i_2 {

    private final File file;

    public i_2(File file) {
        this.file = file;
    }

    public File a() {
        return file;
    }
}
