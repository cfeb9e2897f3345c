/**
 * An x and y pair on top of StaticObject; both start at zero.
 */
final class Coord extends StaticObject {

	int x = 0;
    int y = 0;
    /**
     * StageScene's name for properties.
     */
    final short[] params = properties;

}
