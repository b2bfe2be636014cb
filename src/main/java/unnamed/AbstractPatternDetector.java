package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public abstract class AbstractPatternDetector implements BarcodeReader {

    private ScanResult scanForBarcode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws MessageHolder {
        ScanResult result;
        int width = image.getWidth();
        int height = image.getHeight();
        BitArray row = new BitArray(width);

        int middle = height / 2;
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        // For a 480-row image the step is 480>>5 = 15 normally and 480>>8 = 1 with TRY_HARDER;
        // max(1, ...) keeps the step positive for images under 32 rows.
        int rowStep = Math.max(1, height >> (tryHarder ? 8 : 5));
        // Without TRY_HARDER at most 15 rows are tried; with it the loop ends only by running off
        // an edge.
        int maxLines = tryHarder ? height : 15;

        for (int x = 0; x < maxLines; x++) {

            // Scanning from the middle out. Determine which row we're looking at next:
            int rowStepsAboveOrBelow = (x + 1) / 2;
            boolean isAbove = (x & 0x01) == 0; // i.e. is x even?
            // Even x adds the offset and odd x subtracts it: with step 15 and middle 240 the rows
            // go 240, 225, 255, 210, 270 and so on.
            int rowNumber = middle + rowStep * (isAbove ? rowStepsAboveOrBelow : -rowStepsAboveOrBelow);
            if (rowNumber < 0 || rowNumber >= height) {
                // Oops, if we run off the top or bottom, stop
                break;
            }

            // Estimate black point for this row and load it:
            try {
                row = image.getBlackRow(rowNumber, row);
            } catch (MessageHolder ignored) {
                // A row whose black point cannot be estimated is skipped rather than ending the
                // scan.
                continue;
            }

            // While we have the image data in a BitArray, it's fairly cheap to reverse it in place to
            // handle decoding upside down barcodes.
            for (int attempt = 0; attempt < 2; attempt++) {
                if (attempt == 1) { // trying again?
                    row.reverse(); // reverse the row and continue
                    // This means we will only ever draw result points *once* in the life of this method
                    // since we want to avoid drawing the wrong points after flipping the row, and,
                    // don't want to clutter with noise from every single row scan -- just the scans
                    // that start on the center line.
                    if (hints != null && hints.containsKey(DecodeHintType.NEED_RESULT_POINT_CALLBACK)) {
                        // The copy leaves the caller's map untouched; only later decodeAt calls in
                        // this method lose the callback, so result points are reported only from
                        // unreversed rows.
                        Map<DecodeHintType, Object> newHints = new EnumMap<>(DecodeHintType.class);
                        newHints.putAll(hints);
                        newHints.remove(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
                        hints = newHints;
                    }
                }
                try {
                    // Look for a barcode
                    result = decodeAt(rowNumber, row, hints);
                    if (attempt == 1) { // trying again?
                        // Recover the original orientation
                        result.putMetadata(ResultMetadataType.ORIENTATION, 180);
                        // Recover the original mirroring
                        ScanPoint[] points = result.getResultPoints();
                        if (points != null) {
                            // Undo the reversal on x: with width 640, x = 100 in the reversed row
                            // maps to 539. Only the first two points are adjusted, so a non-null
                            // array must hold at least two.
                            float rtlXOffset = width - points[0].getPointX() - 1;
                            points[0] = new ScanPoint(rtlXOffset, points[0].getPointY());
                            rtlXOffset = width - points[1].getPointX() - 1;
                            points[1] = new ScanPoint(rtlXOffset, points[1].getPointY());
                        }
                    }
                    return result;
                } catch (BaseException | ReaderException ignored) {
                } // continue
            }
        }

        throw MessageHolder.getInstance();
    }

    /**
     * Attempts to decode a barcode from a single row of an image
     *
     * @param rowNumber row position in image
     * @param row       row data from image
     * @param hints     decode hints
     * @return {@link ScanResult} containing encoded string and start/end of barcode
     * @throws MessageHolder if no potential barcode is found
     */
    public abstract ScanResult decodeAt(int rowNumber,
                                           BitArray row,
                                           Map<DecodeHintType, ?> hints)
        throws MessageHolder, ChecksumException, FormatException;

    /**
     * Returns how far the observed run lengths stray from the pattern, as the average deviation
     * per pixel in 1/256 units. Returns Integer.MAX_VALUE when any single run is off by more than
     * maxIndividualVariance, which is also given in 1/256 of a unit bar. For counters {3,1,4} and
     * pattern {1,1,2}: total 8, unitBarWidth (8<<8)/4 = 512, deviations 256, 256, 0, result 512/8
     * = 64.
     */
    protected static int patternVariance(int[] counters, int[] pattern, int maxIndividualVariance) {
        int numCounters = counters.length;
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        if (total < patternLength) {
            // If we don't even have one pixel per unit of bar width, assume this is too small
            // to reliably match, so fail:
            return Integer.MAX_VALUE;
        }
        // We're going to fake floating-point math in integers. We just need to use more bits.
        // Scale up patternLength so that intermediate values below like scaledCounter will have
        // more "significant digits"
        int unitBarWidth = (total << 8) / patternLength;
        // maxIndividualVariance is given per unit bar width; multiplying by unitBarWidth puts it
        // in the same fixed-point pixel units as variance.
        maxIndividualVariance = (maxIndividualVariance * unitBarWidth) >> 8;

        int totalVariance = 0;
        for (int x = 0; x < numCounters; x++) {
            int counter = counters[x] << 8;
            int scaledPattern = pattern[x] * unitBarWidth;
            int variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > maxIndividualVariance) {
                return Integer.MAX_VALUE;
            }
            totalVariance += variance;
        }
        // Dividing by total normalizes for size, so wide and narrow prints of the same pattern
        // score alike.
        return totalVariance / total;
    }

    /**
     * Records the size of successive runs of white and black pixels in a row, starting at a given point.
     * The values are recorded in the given array, and the number of runs recorded is equal to the size
     * of the array. If the row starts on a white pixel at the given start point, then the first count
     * recorded is the run of white pixels starting from that point; likewise it is the count of a run
     * of black pixels if the row begin on a black pixels at that point.
     *
     * @param row   row to count from
     * @param start offset into row to start at
     * @param counters array into which to record counts
     * @throws MessageHolder if counters cannot be filled entirely from row before running out of pixels
     */
    protected static void recordPattern(BitArray row, int start, int[] counters) throws MessageHolder {
        int numCounters = counters.length;
        // Earlier contents of counters are discarded.
        Arrays.fill(counters, 0, numCounters, 0);
        int end = row.getSize();
        if (start >= end) {
            throw MessageHolder.getInstance();
        }
        boolean isWhite = !row.get(start);
        int counterPosition = 0;
        int i = start;
        while (i < end) {
            // Same colour as the current run extends it; a change starts the next run with a count
            // of 1.
            if (row.get(i) ^ isWhite) { // that is, exactly one is true
                counters[counterPosition]++;
            } else {
                counterPosition++;
                if (counterPosition == numCounters) {
                    break;
                } else {
                    counters[counterPosition] = 1;
                    isWhite = !isWhite;
                }
            }
            i++;
        }
        // If we read fully the last section of pixels and filled up our counters -- or filled
        // the last counter but ran off the side of the image, OK. Otherwise, a problem.
        if (!(counterPosition == numCounters || counterPosition == numCounters - 1 && i == end)) {
            throw MessageHolder.getInstance();
        }
    }

    protected static void recordPatternInReverse(BitArray row, int start, int[] counters) throws MessageHolder {
        // This is tricky -- we want to count in reverse, but a lot of the following code is easier
        // if we count forward. This time, we find a pattern with leading white-space first (when counting
        // forward) and then count black first. So instead of record[0] contain the leading white run,
        // it'll actually contain the last black run. That means we'll appear to get the "first" black run
        // first, a "second" white run next, etc.
        //
        // There is no difference in effect, except parsed tokens will be in the reverse order, and when
        // comparing them as they're matched against UPC/EAN/etc. patterns, they will be "backwards".
        // Instead of matching the pattern 3211, we'll match it as 1123. This pattern has the same length,
        // so the same "quality" for sanity checking, and the alignment is calculated the same, if from
        // the opposite direction.
        //
        // The caller can then just ignore the order of tokens. (They are used for a "quality" check
        // and for alignment determination.)

        int numTransitionsLeft = counters.length;
        boolean last = row.get(start);
        // Walk left until counters.length + 1 colour changes have been seen; the count ends at -1
        // on success, with start on the first pixel beyond the furthest run.
        while (start > 0 && numTransitionsLeft >= 0) {
            if (row.get(--start) != last) {
                numTransitionsLeft--;
                last = !last;
            }
        }
        if (numTransitionsLeft >= 0) {
            // The left edge was reached before enough runs were found.
            throw MessageHolder.getInstance();
        }
        // Counting forward from start + 1 fills the counters, left to right, with the
        // counters.length runs lying just left of the run that held the original start.
        recordPattern(row, start + 1, counters);
    }

    @Override
    public void reset() {
        // do nothing
    }

    @Override
    public ScanResult decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
        throws MessageHolder, FormatException {

        try {
            return scanForBarcode(image, hints);
        } catch (MessageHolder re) {

            // The rotated image is scanned only with TRY_HARDER and a rotatable image;
            // otherwise the first failure propagates. A failure on the rotated image also
            // propagates.
            boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
            if (!tryHarder || !image.isRotateSupported()) {
                throw re;
            }
            BinaryBitmap rotatedImage = image.rotateCounterClockwise();
            ScanResult result = scanForBarcode(rotatedImage, hints);
            // Record that we found it rotated 90 degrees CCW / 270 degrees CW
            Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
            int orientation = 270;
            if (metadata != null && metadata.containsKey(ResultMetadataType.ORIENTATION)) {
                // But if we found it reversed in scanForBarcode(), add 180 degrees:
                orientation = (orientation + (Integer) metadata.get(ResultMetadataType.ORIENTATION)) % 360;
            }
            result.putMetadata(ResultMetadataType.ORIENTATION, orientation);
            ScanPoint[] points = result.getResultPoints();
            if (points != null) {
                int height = rotatedImage.getHeight();
                for (int i = 0; i < points.length; i++) {
                    // A point (x, y) on the rotated image becomes (height - y - 1, x), height
                    // being the rotated image's height; with height 640, (50, 100) becomes (539,
                    // 50).
                    points[i] = new ScanPoint(height - points[i].getPointY() - 1, points[i].getPointX());
                }
            }
            return result;
        }
    }

}
