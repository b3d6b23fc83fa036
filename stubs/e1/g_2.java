// Stand-in for the media engine (no codecs): DataSource and its Factory (a marker; sources fetch by themselves).
package e1;

public interface g_2 {
    interface a_2 {
    }
}
