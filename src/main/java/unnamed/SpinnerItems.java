/*
 * Each label's array index is the mode number it stands for.
 */
package unnamed;

/**
 * The choices of the main screen's mode spinner, in MainActivity.selectedMode order
 * (0: 医薬品, 1: 医療機器).
 */
public class SpinnerItems {

	public static final String[] items = {"医薬品", "医療機器"};
}
