/*
 * Pairs a DataCharacter's value and index (the long value narrowed to int) with its FinderPattern
 * and a counter that starts at zero and rises per increment call.
 */
package unnamed;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

final class CountedEntry extends DataCharacter {
   private int count;
   private final FinderPattern finderPattern;

   CountedEntry(long value, int index, FinderPattern finderPattern) {
      super((int) value, index);
      this.finderPattern = finderPattern;
   }

   int getCount() {
      return this.count;
   }

   FinderPattern getFinderPattern() {
      return this.finderPattern;
   }

   void increment() {
      ++this.count;
   }
}
