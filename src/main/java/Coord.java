/**
 * An acceleration and a velocity on top of StaticObject; both start at zero.
 */
final class Coord extends StaticObject {

	int accel = 0;
    int velocity = 0;
    /**
     * StageScene's name for properties.
     */
    final short[] params = properties;

}
