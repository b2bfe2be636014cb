/*
 * Static table of thirty symbol versions, each holding overall and main-region sizes and an
 * error-correction layout, looked up by exact symbol dimensions. Each Version computes its total
 * codeword count once in the constructor from its ECBlocks. An ECBlocks groups one or two ECBlock
 * entries, each a block count and a data codeword count, under one shared number of
 * error-correction codewords per block. Versions 1 to 24 are square; 25 to 30 are rectangular and
 * taller than wide.
 */
package unnamed;

import com.google.zxing.FormatException;

/**
 * <p>Symbol versions with their sizes and error-correction blocks.</p>
 */
@SuppressWarnings("checkstyle:magicnumber")
public final class Version {

  /**
   * Built once at class load; getVersionForDimensions scans it in order and returns the first
   * exact match.
   */
  private static final Version[] VERSIONS = buildVersions();

  private final int versionNumber;
  private final int symbolWidth;
  private final int symbolHeight;
  /**
   * Main-region sizes are stored exactly as given and only returned by getters; nothing here
   * derives them from the symbol size.
   */
  private final int mainWidth;
  private final int mainHeight;

  private final ECBlocks ecBlocks;
  private final int totalCodewords;

  private Version(int versionNumber, int symbolWidth,int symbolHeight,int mainWidth, int mainHeight,   ECBlocks ecBlocks) {
    this.versionNumber = versionNumber;
    this.symbolWidth= symbolWidth;
    this.symbolHeight= symbolHeight;
    this.mainWidth= mainWidth;
    this.mainHeight= mainHeight;
    this.ecBlocks = ecBlocks;

    // Calculate the total number of codewords
    int ecCodewords = ecBlocks.getEcCodewordsPerBlock();
    int total=0;
    // Every block in every group carries the same ecCodewords, so each group adds count*(data+ec).
    // For version 24 that is 8*(156+62) + 2*(155+62) = 1744 + 434 = 2178.
    for (ECBlock ecBlock : ecBlocks.getEcBlockList()) {
      total+= ecBlock.getCount() * ( ecBlock.getDataCodewords()+ ecCodewords);
    }
    this.totalCodewords = total;
  }

  /**
   * Each entry must keep a distinct width and height pair, because lookup returns the first match.
   * Version numbers are only labels and play no part in lookup.
   */
  private static  Version[] buildVersions() {
    return new Version[]{
      new Version(1, 10,10,8,8,
            new ECBlocks(5, new ECBlock(1, 3))),

      new Version(2, 12,12,10,10,
            new ECBlocks(7, new ECBlock(1, 5))),
      new Version(3, 14,14,12,12,
            new ECBlocks(10, new ECBlock(1, 8))),
      new Version(4, 16,16,14,14,
            new ECBlocks(12, new ECBlock(1, 12))),
      new Version(5, 18,18,16,16,
            new ECBlocks(14, new ECBlock(1, 18))),
      new Version(6, 20,20,18,18,
            new ECBlocks(18, new ECBlock(1, 22))),
      new Version(7, 22,22,20,20,
            new ECBlocks(20, new ECBlock(1, 30))),
      new Version(8, 24,24,22,22,
            new ECBlocks(24, new ECBlock(1, 36))),
      new Version(9, 26,26,24,24,
            new ECBlocks(28, new ECBlock(1, 44))),
      new Version(10, 32,32,14,14,
            new ECBlocks(36, new ECBlock(1, 62))),
      new Version(11, 36,36,16,16,
            new ECBlocks(42, new ECBlock(1, 86))),
      new Version(12, 40,40,18,18,
            new ECBlocks(48, new ECBlock(1, 114))),
      new Version(13, 44,44,20,20,
            new ECBlocks(56, new ECBlock(1, 144))),
      new Version(14, 48,48,22,22,
            new ECBlocks(68, new ECBlock(1, 174))),
      new Version(15, 52,52,24,24,
            new ECBlocks(42, new ECBlock(2, 102))),
      new Version(16, 64,64,14,14,
            new ECBlocks(56, new ECBlock(2, 140))),
      new Version(17, 72,72,16,16,
            new ECBlocks(36, new ECBlock(4, 92))),
      new Version(18, 80,80,18,18,
            new ECBlocks(48, new ECBlock(4, 114))),
      new Version(19, 88,88,20,20,
            new ECBlocks(56, new ECBlock(4, 144))),
       new Version(20, 96,96,22,22,
            new ECBlocks(68, new ECBlock(4, 174))),
      new Version(21, 104,104,24,24,
            new ECBlocks(56, new ECBlock(6, 136))),
      new Version(22, 120,120,18,18,
            new ECBlocks(68, new ECBlock(6, 175))),
      new Version(23, 132,132,20,20,
            new ECBlocks(62, new ECBlock(8, 163))),
      new Version(24, 144,144,22,22,
           new ECBlocks(62, new ECBlock(8, 156),
                          new ECBlock(2, 155))),
      new Version(25, 8,18,6,16,
          new ECBlocks(7, new ECBlock(1, 5))),
      new Version(26, 8,32,6,14,
          new ECBlocks(11, new ECBlock(1, 10))),
      new Version(27, 12,26,10,24,
          new ECBlocks(14, new ECBlock(1, 16))),
      new Version(28, 12,36,10,16,
          new ECBlocks(18, new ECBlock(1, 22))),
      new Version(29, 16,36,14,16,
          new ECBlocks(24, new ECBlock(1, 32))),
      new Version(30, 16,48,14,22,
          new ECBlocks(28, new ECBlock(1, 49)))
    };
  }

  /**
   * Odd dimensions are rejected before the scan. Width and height are matched in that order, so
   * 8x18 finds version 25 while 18x8 throws FormatException, and 10x10 gives version 1.
   */
  public static Version getVersionForDimensions(int symbolWidth, int symbolHeight) throws FormatException {
    // make sure widths and heights are even
    if ((symbolWidth & 0x01) != 0 || (symbolHeight & 0x01) != 0) {
      throw FormatException.getFormatInstance();
    }
    for (Version version : VERSIONS) {
      if (version.symbolWidth  == symbolWidth && version.symbolHeight == symbolHeight) {
          return version;
      }
    }
    throw FormatException.getFormatInstance();
  }

  public int getMainHeight() {
	        return mainHeight;
	    }
  public int getMainWidth() {
	        return mainWidth;
	    }
  ECBlocks getEcBlocks() {
    return ecBlocks;
  }

  public int getSymbolHeight() {
    return symbolHeight;
  }
  public int getSymbolWidth() {
      return symbolWidth;
    }
  /**
   * Data plus error-correction codewords over all blocks, e.g. 8 for version 1, which has one
   * block of 3 data and 5 error-correction codewords.
   */
  public int getTotalCodewords() {
    return totalCodewords;
  }

  public int getVersionNumber() {
    return versionNumber;
  }
    /**
     * Gives only the version number, e.g. "25" for the 8x18 symbol.
     */
    @Override
    public String toString() {
        return String.valueOf(versionNumber);
    }
  /**
   * <p>Encapsulates a set of error-correction blocks in one symbol version, together with
   * the number of error-correction codewords per block.</p>
   */
  @SuppressWarnings("checkstyle:finalclass")
  static final class ECBlocks {
    /**
     * Shared by every block in the list, which is why ECBlock holds no error-correction count of
     * its own.
     */
    private final int ecCodewordsPerBlock;
    private final ECBlock[] ecBlockList;

    ECBlock[] getEcBlockList() {
		  return ecBlockList;
		}

	  int getEcCodewordsPerBlock() {
		  return ecCodewordsPerBlock;
		}

    /**
     * These two private constructors are the only ones, so every version has either one or two
     * block groups.
     */
    private ECBlocks(int ecCodewordsPerBlock, ECBlock ecBlock) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.ecBlockList= new ECBlock[]{ecBlock};
    }

    private ECBlocks(int ecCodewordsPerBlock, ECBlock ecBlock1, ECBlock ecBlock2) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.ecBlockList= new ECBlock[]{ecBlock1 ,ecBlock2};

    }
  }

  /**
   * <p>Encapsulates the parameters for one error-correction block in one symbol version.
   * This includes the number of data codewords, and the number of times a block with these
   * parameters is used.</p>
   */
  @SuppressWarnings("checkstyle:finalclass")
  static final class ECBlock {
	    private final int count;
	    private final int dataCodewords;

	    int getCount() {
			return count;
		}
	    int getDataCodewords() {
			return dataCodewords;
		}

	    private ECBlock(int count, int dataCodewords) {
	      this.count = count;
	      this.dataCodewords = dataCodewords;
	    }
	  }
}
