/*
 * Immutable 2-D point used for barcode corners: built directly or from ZXing ResultPoints,
 * measured with ZXing's distance, and compared by exact coordinates. orderVertices rearranges
 * three points in place so that the corner comes second and the outer two follow a fixed turn
 * direction.
 */
package unnamed;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.detector.MathUtils;

public class ScanPoint {

    private final float x;

    private final float y;

    public ScanPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Z component of (C - B) x (A - B); its sign tells which way the path from A through B to C
     * turns.
     */
    private static float crossProduct(ScanPoint pointA, ScanPoint pointB, ScanPoint pointC) {
        float bX = pointB.x;
        float bY = pointB.y;
        return ((pointC.x - bX) * (pointA.y - bY)) - ((pointC.y - bY) * (pointA.x - bX));
    }

    /** ZXing's points as ScanPoints; null gives none. */
    static ScanPoint[] fromResultPoints(ResultPoint[] points) {
        ScanPoint[] scanPoints = new ScanPoint[points == null ? 0 : points.length];
        for (int i = 0; i < scanPoints.length; i++) {
            scanPoints[i] = new ScanPoint(points[i].getX(), points[i].getY());
        }
        return scanPoints;
    }

    public static float distance(ScanPoint pattern1, ScanPoint pattern2) {
        return MathUtils.distance(pattern1.x, pattern1.y, pattern2.x, pattern2.y);
    }

    /**
     * Needs at least three non-null points and reorders the first three in place: the point
     * opposite the longest side becomes patterns[1], and ties go to the earlier branch.
     */
    public static void orderVertices(ScanPoint[] patterns) {
        float zeroOneDistance = distance(patterns[0], patterns[1]);
        float oneTwoDistance = distance(patterns[1], patterns[2]);
        float zeroTwoDistance = distance(patterns[0], patterns[2]);
        ScanPoint pointB = null;
        ScanPoint pointA = null;
        ScanPoint pointC = null;
        // When oneTwoDistance, the side between points 1 and 2, is longest, point 0 is the corner.
        if (oneTwoDistance >= zeroOneDistance && oneTwoDistance >= zeroTwoDistance) {
            pointB = patterns[0];
            pointA = patterns[1];
            pointC = patterns[2];
        } else if (zeroTwoDistance >= oneTwoDistance && zeroTwoDistance >= zeroOneDistance) {
            pointB = patterns[1];
            pointA = patterns[0];
            pointC = patterns[2];
        } else {
            pointB = patterns[2];
            pointA = patterns[0];
            pointC = patterns[1];
        }
        // Swaps the ends when the cross product is negative. E.g. B (0,0), A (1,0), C (0,1) gives
        // 0*0 - 1*1 = -1, so A becomes (0,1) and C becomes (1,0).
        if (crossProduct(pointA, pointB, pointC) < 0.0f) {
            ScanPoint temp = pointA;
            pointA = pointC;
            pointC = temp;
        }
        patterns[0] = pointA;
        patterns[1] = pointB;
        patterns[2] = pointC;
    }

    public final float getPointX() {
        return this.x;
    }

    public final float getPointY() {
        return this.y;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof ScanPoint)) {
            return false;
        }
        ScanPoint scanPoint = (ScanPoint) obj;
        if (this.x == scanPoint.x && this.y == scanPoint.y) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return (Float.floatToIntBits(this.x) * 31) + Float.floatToIntBits(this.y);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder(25);
        sb.append('(');
        sb.append(this.x);
        sb.append(',');
        sb.append(this.y);
        sb.append(')');
        return sb.toString();
    }
}
