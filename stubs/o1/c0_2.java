// Stand-in for the media engine (no codecs): DummyExoMediaDrm.
package o1;

public class c0_2 implements f0_2 {
}
