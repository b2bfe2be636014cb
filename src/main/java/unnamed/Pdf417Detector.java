package unnamed;

import com.google.zxing.DecodeHintType;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <p>Detects and decodes a MicroPDF417 code by scanning image rows, retrying once
 * on the image rotated by 180 degrees.</p>
 */
@SuppressWarnings("checkstyle:linelength")
public final class Pdf417Detector  {


  /**
   * Rows advanced between scans; set back to 5 after each failed decode.
   */
  private int rowSkip = 5;

  // Records the start positions and widths of up to 64 alternating runs in one row.
  private boolean recordRow(BitMatrix image, int width, int rowNumber, int emptyBeginning, int[] startIndexA,int[] patternWidthsA) {
    int through = emptyBeginning;
    boolean isWhite = true;
    int patternCounter = 0;
    for (int i = 0; i < 3; i++) { // step back over at most 3 black pixels
      if (image.get(through,rowNumber) && through > 0) {
        through--;
      } else {
        break;
      }
    }
    int patternStart= through;

    for (; patternStart < width; patternStart++) {

      if (image.get(patternStart,rowNumber) != isWhite) {
         patternWidthsA[patternCounter]++;
      } else {                                        //pattern changed
         // Stores the column where run patternCounter ends and the next run begins.
         startIndexA[patternCounter] =(short) patternStart;   //Set the start
        patternCounter++;
        if (patternCounter >=64) { //If we went beyond 64 patterns, stop.
          return false;
        }
        patternWidthsA[patternCounter] = 1;
        isWhite =!isWhite;
     }
    }
    return true;
  }

  private DecoderResult scanPattern(BitMatrix image, int height, int width, int startRow, int emptyBeginning, Map<DecodeHintType, ?> hints) {
    Dcdu2dDecoder decoder = new Dcdu2dDecoder();
    List<int[]> patterns= new ArrayList<int[]>();
    int rowNumber = startRow;
    int[] startIndexA = new int[64];
    int[] patternWidthsA = new int[64];
    while (rowNumber<height ) {   //Keep recording rows every rowskip apart until we run out of image.
      // Both arrays are reused per row, so they are zeroed first.
      for (int i = 0; i < 64; i++) {
        startIndexA[i] =0;
        patternWidthsA[i]=0;
      }

      if (recordRow(image, width, rowNumber, emptyBeginning, startIndexA , patternWidthsA) ) {  //Get the info from this row (if that is even possible)
        DecodeResult decodeResult = decoder.decodeBarcode(startIndexA,64,patternWidthsA);
        Objects.toString(decodeResult);
        patterns.add(startIndexA.clone());
        if (decodeResult.isDecoded()){
          if (ScannerFlags.DEBUG) {
          }
          return new DecoderResult(
              null,
              decodeResult.getText(),
              null,
              decodeResult.getEcLevel(),
              false,
              null);
        } else {
          rowSkip = 5;
        }
      }
        rowNumber +=rowSkip ;
    }
    if (ScannerFlags.DEBUG) {
    }
    return null;
  }

  @SuppressWarnings("checkstyle:pathseparatorcheck")
  private static BitArray rotateRow(BitArray src,BitArray dst) {
    // Cleared first because only set bits are copied.
    dst.clear();
    int width = src.getSize();
    for (int i = 0; i < width; i++) {
      if (src.get(i)) {
        dst.set(width-1-i);
      }
    }
    return dst;
  }
  /**
   * Pairs row r with row height-1-r and reverses both; (count+1)>>1 passes also cover the middle
   * row of an odd height, so height 5 pairs 0-4, 1-3, 2-2.
   */
  private static void rotate180(BitMatrix src) {
    int row; //Which row are we copying from and to
    int width = src.getWidth();
    int count = src.getHeight();
    BitArray tmpSrc = new BitArray(width);
    BitArray tmpSrc2 = new BitArray(width);
    BitArray tmpDst = new BitArray(width);

    for (int rowcount = 0; rowcount<( count+1)>>1; rowcount++) {

      // Row r is read out before it is overwritten.
      tmpSrc = src.getRow(rowcount,tmpSrc);//Get the row to be rotated
      row = count-1-rowcount;         //Get the other row
      src.setRow(rowcount, rotateRow(src.getRow(row,tmpSrc2),tmpDst ));
      src.setRow(row, rotateRow(tmpSrc,tmpDst));

    }
  }

  /**
   * When the first pass fails, the matrix from getBlackMatrix is rotated in place and stays
   * rotated.
   */
  public DecoderResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean validate) throws MessageHolder {

    BitMatrix matrix = image.getBlackMatrix();



    int maxHeight = matrix.getHeight();
    int maxWidth = matrix.getWidth();
    DecoderResult decoderResult=null;

    decoderResult = scanPattern( matrix,maxHeight,maxWidth, 0,0, hints );
    if ( decoderResult==null) {
      // try rotated by 180 degrees
      rotate180( matrix );
      decoderResult = scanPattern( matrix,maxHeight,maxWidth,  0,0, hints );
    }




    return decoderResult ;
  }


}
