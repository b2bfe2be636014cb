package unnamed;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

/**
 * count starts at zero and only increment changes it.
 */
final class CountedEntry extends DataCharacter {
   private int count;
   private final FinderPattern ref;

   CountedEntry(long value, int index, FinderPattern ref) {
      super((int) value, index);
      this.ref = ref;
   }

   int getCount() {
      return this.count;
   }

   FinderPattern getRef() {
      return this.ref;
   }

   void increment() {
      ++this.count;
   }
}
