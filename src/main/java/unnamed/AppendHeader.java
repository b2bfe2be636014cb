/*
 * Plain holder of four public int fields filled in by other code; toString prints all four
 * labelled values.
 */
package unnamed;

public class AppendHeader {
    public int current;
    public int last;
    public int parityU;
    public int parityB;

    @Override
    public String toString() {
        return "QRAppendHeader{" +
                "current=" + current +
                ", last=" + last +
                ", parityU=" + parityU +
                ", parityB=" + parityB +
                '}';
    }
}
