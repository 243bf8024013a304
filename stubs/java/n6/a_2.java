// Stand-in for the image picker library's image loader (written `n6.a_2` in the app): passed to the
// picker builder, unused by the stand-in picker.
package n6;

public class a_2 {
}
