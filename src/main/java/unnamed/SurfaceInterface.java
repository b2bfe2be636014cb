package unnamed;

/**
 * Marker for a frame-drawing hook; DrawFrameView accepts one and uses none of it.
 */
public interface SurfaceInterface {
}
