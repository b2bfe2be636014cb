package unnamed;

/**
 * count starts at zero and only increment changes it.
 */
final class CountedEntry extends BaseEntry {
   private int count;
   private final EntryRef ref;

   CountedEntry(long value, int index, EntryRef ref) {
      super(value, index);
      this.ref = ref;
   }

   int getCount() {
      return this.count;
   }

   EntryRef getRef() {
      return this.ref;
   }

   void increment() {
      ++this.count;
   }
}
