/*
 * Subclasses FileProvider unchanged, adding no behavior of its own.
 */
package jp.solnono.realcodescan.gs1jpscan;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
