package unnamed;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.detector.MathUtils;

public class ScanPoint {

    private final float x;

    private final float y;

    public ScanPoint(float x2, float y2) {
        this.x = x2;
        this.y = y2;
    }

    /**
     * Returns the cross product (c - b) × (a - b), where a, b and c are the three arguments in
     * order. Its sign gives the turn direction, e.g. a=(1,0), b=(0,0), c=(0,1) gives -1.
     */
    private static float crossProduct(ScanPoint scanPoint, ScanPoint scanPoint2, ScanPoint scanPoint3) {
        float f = scanPoint2.x;
        float f2 = scanPoint2.y;
        return ((scanPoint3.x - f) * (scanPoint.y - f2)) - ((scanPoint3.y - f2) * (scanPoint.x - f));
    }

    /** ZXing's points as ScanPoints; null gives none. */
    static ScanPoint[] fromResultPoints(ResultPoint[] points) {
        ScanPoint[] scanPoints = new ScanPoint[points == null ? 0 : points.length];
        for (int i = 0; i < scanPoints.length; i++) {
            scanPoints[i] = new ScanPoint(points[i].getX(), points[i].getY());
        }
        return scanPoints;
    }

    public static float distance(ScanPoint scanPoint, ScanPoint scanPoint2) {
        return MathUtils.distance(scanPoint.x, scanPoint.y, scanPoint2.x, scanPoint2.y);
    }

    /**
     * Needs at least three points and reorders the first three in place. Index 1 becomes the
     * vertex opposite the longest side, and indices 0 and 2 become the ends.
     */
    public static void orderVertices(ScanPoint[] scanPointArr) {
        float f1 = distance(scanPointArr[0], scanPointArr[1]);
        float f2 = distance(scanPointArr[1], scanPointArr[2]);
        float f3 = distance(scanPointArr[0], scanPointArr[2]);
        ScanPoint scanPoint = null;
        ScanPoint scanPoint2 = null;
        ScanPoint scanPoint3 = null;
        // f2 is the side between points 1 and 2, so when it is longest, point 0 is the corner.
        if (f2 >= f1 && f2 >= f3) {
            scanPoint = scanPointArr[0];
            scanPoint2 = scanPointArr[1];
            scanPoint3 = scanPointArr[2];
        } else if (f3 >= f2 && f3 >= f1) {
            scanPoint = scanPointArr[1];
            scanPoint2 = scanPointArr[0];
            scanPoint3 = scanPointArr[2];
        } else {
            scanPoint = scanPointArr[2];
            scanPoint2 = scanPointArr[0];
            scanPoint3 = scanPointArr[1];
        }
        // The swap makes crossProduct(arr[0], arr[1], arr[2]) never negative, so the output
        // winding does not depend on input order.
        if (crossProduct(scanPoint2, scanPoint, scanPoint3) < 0.0f) {
            ScanPoint temp = scanPoint2;
            scanPoint2 = scanPoint3;
            scanPoint3 = temp;
        }
        scanPointArr[0] = scanPoint2;
        scanPointArr[1] = scanPoint;
        scanPointArr[2] = scanPoint3;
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
        float f = this.x;
        float f2 = scanPoint.x;
        if (f == f2 && this.y == scanPoint.y) {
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
