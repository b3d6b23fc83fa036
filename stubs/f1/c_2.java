// Stand-in for the media engine (no codecs): CacheDataSource and its Factory (a marker).
package f1;

public class c_2 {
    public static class c_3 implements e1.g_2.a_2 {
    }
}
