// Stand-in for the picker-result library's callbacks (written `l8.b_2` in the app): a() an error,
// b() a cancelled pick, c() the picked media files, each with the media source.
package l8;

public interface b_2 {

    void a(Throwable error, j_2 source);

    void b(j_2 source);

    void c(i_2[] files, j_2 source);
}
